package com.ibm.ba.glass.endpoints;

import com.ibm.ba.glass.resource.BaseJaxrsFileResource;
import com.ibm.ba.glass.utils.CacheArtifact;

import javax.ws.rs.core.Response;

/**
 * Base Consumption Resource Class provides utility methods and retrieval for classes that may consume the glass service in a stateless manner.
 *
 */

public abstract class BaseConsumptionResource extends BaseResource {

	/**
	 * Build response.
	 * 
	 * @param baseFile
	 * @param id
	 * @param mediaType
	 * @return
	 */
	protected Response buildResponse(BaseJaxrsFileResource baseFile, String id, String mediaType) {
		Response response = null;
		
		CacheArtifact cacheArtifact = retrieveCacheArtifact(id);
		
		// Preconditions are checked first, so a matching validator gets the prepared short
		// response and no body.
		response = evaluatePreconditions(cacheArtifact);
		if ( response == null ) {
			// ETag and Last-Modified come from the same artifact that was checked, so the client's
			// next conditional request can match.
			response = Response.ok(baseFile, mediaType).tag(cacheArtifact.getEntityTag()).lastModified(cacheArtifact.getModificationTime()).cacheControl(createCacheControl()).build();
		} 
			
		return response;
	}
	
	/**
	 * Evaluate preconditions
	 * 
	 * @param cacheArtifact
	 * @return
	 */
	protected Response evaluatePreconditions(CacheArtifact cacheArtifact) {
		Response response = null;
		// A null builder means the request should proceed. A non-null builder is the runtime's 304
		// or 412.
		Response.ResponseBuilder builder = getRESTRequest().evaluatePreconditions(cacheArtifact.getModificationTime(),cacheArtifact.getEntityTag());
		if ( builder != null ) {
			response = builder.build();
		}
		
		return response;
	}	
	
	/**
	 * Retrieve the cache artifact, or a temporary one if none is cached.
	 * 
	 * @return
	 */
	protected CacheArtifact retrieveCacheArtifact( String id ) {
		CacheArtifact cacheArtifact = getCacheArtifact(id);
		// With nothing cached, a temporary artifact still supplies validators. Because of this,
		// buildResponse never handles a null artifact.
		if ( cacheArtifact == null ) {
			cacheArtifact = CacheArtifact.createTemporaryCacheArtifact(id);
		}

		return cacheArtifact;
	}
	
	/**
	 * Specifics on extension or theme cache.
	 * 
	 * @return
	 */
	protected abstract CacheArtifact getCacheArtifact( String id );
}
