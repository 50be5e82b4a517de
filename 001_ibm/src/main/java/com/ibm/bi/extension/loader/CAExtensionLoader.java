package com.ibm.bi.extension.loader;

import com.ibm.ba.glass.annotations.Loader;
import com.ibm.ba.glass.annotations.Managed;
import com.ibm.ba.glass.exception.InvalidInputException;
import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.ba.glass.loader.ExtensionLoader;
import com.ibm.ba.glass.loader.FSBaseLoader;
import com.ibm.ba.glass.resource.BaseJaxrsFileResource;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.bi.json.JsonObject;

import java.io.InputStream;
import java.net.URI;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.PathSegment;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A high-level class to facilitate access to the section of content manager where plug-in specification files will be persisted into.
 * 
 */
@Loader("NorbeviaAnalytics")
public class CAExtensionLoader extends CABaseLoader implements ExtensionLoader {

	/**
	 * Parent of all extension customizations in content manager; non-global tenant folders nest
	 * directly beneath it.
	 */
	public static final String CONTAINER_PATH = "/catalog/catalogFolder[@name='Extensions']";
	private static final String URI_PATH_NAME = "ext";

	private static final Logger LOGGER =  LoggerFactory.getLogger(CAExtensionLoader.class);
	/**
	 * Extension type that only the global tenant may upload.
	 */
	private static final String TYPE_LOGIN_EXTENSION = "login";

	
	@Inject
	private CAFileSysExtLoader fsLoader;

	@Inject
	private CALoaderUtils loaderUtils;
	
	@Inject
	@Managed
	private Provider<BaseJaxrsFileResource> fileResources;
	
	/**
	 * Returns the zip of the extension owned by the current user's tenant.
	 */
	public byte[] getExtensionZip(String extName) throws ESException {
		
		String tenantID = ups.getCurrentUserTenantID(httpServletRequest);
		
		return super.getZip(extName, tenantID);
	}
	
	
	/**
	 * Ignores the current user's tenant; the caller chooses whose zip is read.
	 */
	public byte[] getExtensionZipWithTenantID(String extName, String tenantID) throws ESException {		
		return super.getZip(extName, tenantID);
	}

	
    public JSONObject getExtensions( ) throws ESException{
		
		// Fails before the query if no content manager can be created.
		if (getContentManager() == null) {
			String msg = "Unable to get content manager";					
			LOGGER.error(msg);			
			throw new ESException(msg);			
		}
		
    	JsonObject response = super.getCustomizations();		
    	if (response == null){
    		String msg = "Error getting list of extensions from CM";
			
    		LOGGER.error(msg);
    		throw new ESException(msg);
    	}
    	
    	JSONObject result = null;
    	try {
     		// Converts between the two JSON libraries by re-parsing the serialised text.
     		result = new JSONObject(response.toString());
     		return result;
     		
    	} catch (JSONException je) {
    		String msg = "Error parsing JSON result";
			LOGGER.error(msg);
			throw new ESException(msg);
		}
    }

	/**
	 * Deletes the extension owned by the current user's tenant.
	 */
	public void deleteExtension(String extName) throws ESException, InvalidInputException, ResourceNotFoundException {
		String tenantID = ups.getCurrentUserTenantID(httpServletRequest);
		deleteExtensionWithTenantID(extName, tenantID);
		
	}
	
	
	public void deleteExtensionWithTenantID(String extName, String tenantID) throws ESException, InvalidInputException, ResourceNotFoundException {
		delete(extName, tenantID);
		
		// Master specs are rebuilt after the delete for the owning tenant; a global delete
		// rebuilds every tenant's.
		updateTenantMasterSpecs(tenantID);
		
	}
	
	
	/**
	 * Uploads the extension if the current tenant is allowed to; returns null otherwise.
	 */
	public JSONObject uploadExtension(String extName, InputStream zipStream) throws ESException, InvalidInputException {
		Boolean canUpload = canTenantUploadExtension(zipStream);
		if (canUpload){
			return upload(extName, zipStream);
		}
		
		// A login extension from a non-global tenant returns null rather than an error.
		return null;
	}

	
	/**
	 * Only global tenants are allowed to upload login extensions.
	 * 
	 * @param zipStream
	 * @return True if the current user (identified from UPS) is allowed upload extensions.
	 */
	private Boolean canTenantUploadExtension(InputStream zipStream) throws ESException, InvalidInputException {
		try {
			Boolean isLoginExtension = isExtensionForLogin(zipStream);
			String tenantID = ups.getCurrentUserTenantID(httpServletRequest);
			
			// Any tenant may upload a non-login extension; login extensions need a global tenant.
			if ( (!isLoginExtension) || isGlobalTenant(tenantID) )
				return true;
			
		} catch (ESException e) {
			// Parse failures are rewrapped with this message; InvalidInputException passes through
			// unchanged.
			throw new ESException("Unable to parse extension zip", e);
		}
		
		return false;
	}


	private Boolean isExtensionForLogin(InputStream zipStream) throws ESException, InvalidInputException {

		String type = fsLoader.getExtensionType(zipStream);		
		return TYPE_LOGIN_EXTENSION.equals(type);
	}
	
	
	/**
	 * Overriden so that the master extension can be updated now that the object has been uploaded. 
	 * This is called by the super class's upload().
	 * 
	 * @param tenantID The ID of the tenant who owns the uploaded extension. It will be empty if owned by the global tenant.
	 * @throws InvalidInputException
	 */
	@Override
	public void postUpdateFileSystemHook(String tenantID) throws InvalidInputException{
		// update the master extension...
		updateTenantMasterSpecs(tenantID);
	}

	
	private void updateTenantMasterSpecs(String tenantID) throws InvalidInputException{
		// Global extensions apply to every tenant, so every tenant's master spec must be rebuilt.
		if (isGlobalTenant(tenantID)){
			//Re-create all master specs
			fsLoader.buildAllTenantMasterSpecs();
			
		} else {
			//re-create the master spec for this tenant
			fsLoader.buildTenantMasterSpec(tenantID);
		}
	}

	
	private boolean isGlobalTenant(String tenantID){		
		// An empty ID is how the global owner is reported, and "global" matches the folder name
		// used on disk.
		return tenantID.isEmpty() || "global".equals(tenantID);
	}
	
	/**
	 * Returns a file resource from the folder of the given extension.
	 */
	public BaseJaxrsFileResource getJaxrsFile(String fileName, List<PathSegment> pathSegmentList) throws ESException {
		BaseJaxrsFileResource currentFileRes = fileResources.get();
		// fileName is used as the extension's folder name.
		String currentExtensionFolderPath = loaderUtils.getCustomizationFolder( "extensions", fileName, httpServletRequest);
		currentFileRes.initialize(currentExtensionFolderPath, fileName, pathSegmentList);
		return currentFileRes;
	}

	
	public JSONObject getMasterExtension() throws ESException {
		return fsLoader.getMasterExtension();
	}

	
	public Date getMasterExtensionLastModified() throws ESException {
		return fsLoader.getMasterExtensionLastModified();
	}
	

	/**
	 * @see ExtensionLoader#getUploadLocation()
	 */
	@Override
	public URI getUploadLocation( ) {
		return super.buildLocation();
	}


    public void initialize( InputStream zipFile ) throws ESException {
		fsLoader.initialize( zipFile );
    }

	@Override
	public String getParentObjectPath(){
		return CONTAINER_PATH;
	}
	

	@Override
	protected String getURIPathName() {
		return URI_PATH_NAME;
	}

	@Override
	protected String getBaseUri() {
		// Same base URL that getContentManager uses for the content manager connection.
		return this.biLoader.getBaseURL();
	}

	public void setHttpServletRequest(HttpServletRequest request) {
		// Must be set before any tenant or content manager lookup; the content manager is bound to
		// the request present at its first use.
		this.httpServletRequest = request;
		this.fsLoader.setHttpServletRequest(request);
	}


	@Override
	protected FSBaseLoader getFSLoader() {
		return fsLoader;
	}	
}
