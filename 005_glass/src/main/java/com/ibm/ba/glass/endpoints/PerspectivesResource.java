package com.ibm.ba.glass.endpoints;

import com.google.common.collect.Sets;
import com.ibm.ba.glass.annotations.Managed;
import com.ibm.ba.glass.api.PerspectiveContext;
import com.ibm.ba.glass.api.PerspectiveFilterManager;
import com.ibm.ba.glass.builtin.BuiltInThemes;
import com.ibm.ba.glass.cache.CacheKeyGenerator;
import com.ibm.ba.glass.cache.PerspectiveFilter;
import com.ibm.ba.glass.cache.PerspectiveFilterFactory;
import com.ibm.ba.glass.cache.PerspectivesCache;
import com.ibm.ba.glass.cache.WhiteListCache;
import com.ibm.ba.glass.defaults.DefaultTheme;
import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.ba.glass.loader.CurrentThemeLoader;
import com.ibm.ba.glass.loader.PerspectiveLoader;
import com.ibm.ba.glass.model.GFModel;
import com.ibm.ba.glass.model.GFModelConfig;
import com.ibm.ba.glass.resource.BaseJaxrsFileResource;
import com.ibm.ba.glass.resource.Theme;
import com.ibm.ba.glass.spi.PerspectiveListFilter;
import com.ibm.ba.glass.utils.CacheArtifact;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.ba.glass.utils.JsonObjectUtils;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.codec.binary.Base64;
import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/perspectives")
public class PerspectivesResource extends BaseResource {

	private static final Logger LOGGER = LoggerFactory.getLogger(PerspectivesResource.class);
    
    private static final String CAPABILITIES = "capabilities";

    private static final String CLIENT_CONTEXT_NAME = "context";

    private static final String PROPERTY_DEFINITION = "definition";

	private static final String FILTERS = "filters";
	
	private List<PerspectiveListFilter> perspectiveListFilters = new ArrayList<PerspectiveListFilter>();

	@Inject
	public void injectPerspectiveListFilters(@Any Instance<PerspectiveListFilter> filters) {
		if (!filters.isUnsatisfied())
			for (PerspectiveListFilter filter : filters) {
				perspectiveListFilters.add(filter);
			}
		
	    perspectiveListFilters.sort((PerspectiveListFilter filterOne, PerspectiveListFilter filterTwo) -> {
	        if(filterOne.getOrder() == filterTwo.getOrder())
	            return 0;
	        if(filterOne.getOrder() > filterTwo.getOrder())
	            return 1;
	        else
	            return -1;   
	    });
	}

	@Context
	protected UriInfo uriInfo;
	
	@Context
	private HttpServletRequest httpServletRequest;

	@Inject 
	@Managed 
	PerspectiveContext perspectiveContext;
	
	@Inject 
	PerspectiveFilterManager perspectiveFilterManager;

	@Inject
	@Managed
	private PerspectiveLoader perspectiveLoader;

	@Inject 
	@Managed
	private PerspectivesCache perspectivesCache;
	
	@Inject 
	@Managed
	private CacheKeyGenerator cacheKeyGenerator;

	@Inject
	private DefaultTheme defaultTheme;

	@Inject
	@Managed
	private CurrentThemeLoader curThemeLoader;
	
	@Inject
	protected BuiltInThemes builtInThemes;

    /**
     * Sets the {@link HttpServletRequest} for the {@link CurrentThemeLoader}
     *
	 */
	@PostConstruct
	public void initCurrentThemeLoader() {
		curThemeLoader.setHttpServletRequest(httpServletRequest);
	}
	
	/**
	 * Get list of perspectives
	 * 
	 * @return the list of perspectives, or the precondition response
	 * @throws ESException 
	 */
	@GET
    @Produces(MediaType.APPLICATION_JSON)
	public Response getPerspectivesList() throws ESException {
		// Caching Check point 1 if client has fresh copy
		Date lastModified = null;
		EntityTag etag = null;
		Response result = null;

		if (!isCacheDisabled()) {
			lastModified = getExtensionModificationTime();
			
			etag = buildEtag(lastModified);

			result = checkPreconditions(etag);	
		}

		if (result == null) {

			PerspectiveFilter filter = getFilterInstance();

			JsonArray perspectives = perspectivesCache.getPerspectives(filter);

			applyPerspectiveListFilters(perspectives);
			
			applySPIFilters(perspectives);
	
			ResponseBuilder builder = Response.ok(perspectives);
			
			builder = isCacheDisabled() ? builder : builder.tag(etag).lastModified(lastModified).cacheControl(createCacheControl());
			
			return builder.build();
		} else {
			return result;
		}
	}

	/**
	 * Get a perspective definition
	 * 
	 * @param perspectiveId
     * @return {@link Response}
	 * @throws ResourceNotFoundException
     */
    @GET
    @Path("{perspectiveId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getPerspectiveDefinition(
            @PathParam("perspectiveId") String perspectiveId)
            throws ResourceNotFoundException {
        // Resolve perspective ID
        String pid = resolvePerspectiveId(perspectiveId, perspectiveContext);

        // Caching Check point 2 if client has fresh copy
        EntityTag etag = null;
        Response result = null;

        if (!isCacheDisabled()) {
            etag = buildEtag(pid, perspectiveContext);
            result = checkPreconditions(etag);
        }

        // whatever happened, return if precondition check has something to say
        if (result != null) {
            return result;
        }

        // Create perspective model from each extension JSON for this perspective
        GFModelConfig modelConfig = getModelConfig(pid, perspectiveContext);
        perspectiveLoader.load(modelConfig);
        GFModel model = createModel();
        // get the combined JSON for this perspective
        JSONObject perspectiveSpecJSONObject = model.getCombinedJSON(modelConfig, perspectiveLoader);

        JsonObject perspectiveSpec = JsonObjectUtils.convertToJsonObject(perspectiveSpecJSONObject);
        
        //If user does not have the perspective capabilities then respond with forbidden
        if(userHasPerspectiveCapabilities((JsonArray) perspectiveSpec.get(CAPABILITIES))) {
	        // call perspective filters (to remove elements, adjust ....)
	        perspectiveFilterManager.doFilter(perspectiveSpec, perspectiveContext);
	
	        // add portions of the client context to the perspective definition
	        // this is so it can be used at runtime by custom components
	        perspectiveSpec.set(CLIENT_CONTEXT_NAME, perspectiveContext.getClientContext());
	
	        ResponseBuilder builder = Response.ok(perspectiveSpec);
	        
        	builder = isCacheDisabled() ? builder : builder.tag(etag).cacheControl(createCacheControl());
        
        	return builder.build();
        }
        else {
        	ResponseBuilder builder = Response.status(Status.FORBIDDEN);
            return builder.build();
        }
    }

	@GET
	@Path("{perspectiveId}/urls/{base64Url}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getUrl(@PathParam("perspectiveId") String perspectiveId,
		@PathParam("base64Url") String base64Url) throws ResourceNotFoundException {

		// Caching Check point 1 if client has fresh copy
		Date lastModified = null;
		EntityTag etag = null;
		Response result = null;

		if (!isCacheDisabled()) {
			lastModified = getExtensionModificationTime();
			
			etag = buildEtag(lastModified);

			result = checkPreconditions(etag);
		}

		if (result != null) {
			return result;
		}
		// decode Url 
		String url = new String(Base64.decodeBase64(base64Url));

		ResponseBuilder builder;
		// check to see if our whitelist says we're okay with the url
		if (WhiteListCache.getInstance().checkWhiteList("url", url)) { //$NON-NLS-1$
			builder = Response.noContent();
		}
		else {
			builder = Response.status(Status.NOT_FOUND).entity(url);
		}
			
		builder = isCacheDisabled() ? builder : builder.tag(etag).lastModified(lastModified).cacheControl(createCacheControl());
		
		return builder.build();
	
	}

	protected GFModelConfig getModelConfig(String perspectiveId, PerspectiveContext perspectiveContext) {
		return new GFModelConfig(perspectiveId, perspectiveContext.getLocale(), getCurrentThemeSpec(perspectiveContext), JsonObjectUtils.convertToJSONObject(perspectiveContext.getExtensions()));
	}

	/**
	 * Get the current theme specification. If there is none, return the default theme.
	 * 
	 * @return theme specification
	 */
	private Theme getCurrentThemeSpec(PerspectiveContext perspectiveContext) {
		Theme theme;	
		
		try {
			// Get the cached built theme resource from curThemeLoader
			BaseJaxrsFileResource themeSpec = curThemeLoader.getThemeSpecResource(perspectiveContext.getThemeName());
			JsonObject themeSpecJson = themeSpec.getResourceAsJson();
			// convert theme spec to an object 
			theme = themeSpecJson != null ? new Theme(themeSpecJson) : null;
		} catch (ResourceNotFoundException | ESException error) {
			LOGGER.error("Request for current theme spec returned invalid JSON.", error); //$NON-NLS-1$
			// make sure theme is not null
			theme = null;
		}
		
		if(theme == null) {
			theme = new Theme(defaultTheme.getSpec());		
		}	
		
		return theme;
	}

	protected boolean isCacheDisabled() {
		return Boolean.getBoolean("glass.disable.cache"); //$NON-NLS-1$
	}

	protected Response checkPreconditions(EntityTag etag) {
		ResponseBuilder builder = getRESTRequest().evaluatePreconditions(etag);
		
		return builder != null ? builder.build() : null;
	}

	protected EntityTag buildEtag(Date lastModified) {
		String lastModifiedString = lastModified != null ? lastModified.toString() : ""; //$NON-NLS-1$
		String etag = (getNumberOfExtensions() + lastModifiedString);
		return new EntityTag(etag);
	}

	protected EntityTag buildEtag(String perspectiveId, PerspectiveContext perspectiveContext) {
		// get eTag for current theme
		String currentTheme = perspectiveContext.getThemeName();
		String themeComponent = currentTheme + getThemeModificationTime(currentTheme);

		// get eTag for extensions
		Date extensionModificationTime = getExtensionModificationTime();
		String extensionModificationString = extensionModificationTime != null ? extensionModificationTime.toString() : ""; //$NON-NLS-1$
		String extensionComponent = getNumberOfExtensions() + extensionModificationString;

		// get eTag for perspective context
		String contextHash = perspectiveContext.getEtagHash();

		return new EntityTag(themeComponent + extensionComponent + perspectiveId + contextHash);
	}
	
	protected String getThemeModificationTime(String themeName) {
		CacheArtifact currentThemeArtifact;
		try {
			// Modify cache key for built-in themes (by default, any cache key should include the context root; built-in themes don't use that)
			String cacheKey;
			if (builtInThemes.isBuiltIn(themeName)) {
				cacheKey = themeName;
			} else {
				cacheKey = cacheKeyGenerator.getCacheKey(themeName, httpServletRequest);
			}

			currentThemeArtifact = getExtensionUtils().getThemeCache().get(cacheKey);
		} catch (ESException error) {
			LOGGER.debug("Unable to get cache key.");
			currentThemeArtifact = null;
		}
		return currentThemeArtifact != null ? currentThemeArtifact.getModificationTime().toString() : ""; //$NON-NLS-1$
	}
	
    protected Date getExtensionModificationTime() {
        CacheArtifact artifact = getExtensionUtils().getExtensionCache().get("extensions"); //$NON-NLS-1$
        return artifact != null ? artifact.getModificationTime() : null;
    }
    
    protected long getNumberOfExtensions() {
    	return getExtensionUtils().getExtensionCache().size();
    }

	protected PerspectiveFilter getFilterInstance() {
		return PerspectiveFilterFactory.create(uriInfo.getQueryParameters());
	}
	
	
	/**
	 * If the perspectiveId parameter = "login", return the loginPerspective name as stored in the PerspectiveContext.
	 * If it is "IBMlogin", return "login".
	 * @param perspectiveId The pespective id
	 * @param perspectiveContext The perspective context
	 * @return The perspective ID
	 */
	protected String resolvePerspectiveId(String perspectiveId, PerspectiveContext perspectiveContext) {
		if("login".equals(perspectiveId)) { //$NON-NLS-1$
			return perspectiveContext.getLoginPerspective();
		}
		else if("IBMlogin".equals(perspectiveId)) { //$NON-NLS-1$
			return "login"; //$NON-NLS-1$
		}
		else {
			return perspectiveId;
		}
	}

	protected GFModel createModel() {
		return new GFModel();
	}
	
	protected void applySPIFilters(JsonArray perspectives) {
		String filtersParam = uriInfo.getQueryParameters().getFirst(FILTERS);
		Set<String> filters = null;
		if(filtersParam != null) {
			filters = Sets.newHashSet(filtersParam.split(",")); //$NON-NLS-1$
		}

		if(filters != null) {
			for(Object perspective : perspectives) {
				if(perspective instanceof JsonObject) {
					JsonObject definition = ((JsonObject)perspective).getObject(PROPERTY_DEFINITION);
					perspectiveFilterManager.doFilter(definition, perspectiveContext, filters);
				}
			}
		}
	}

	private void applyPerspectiveListFilters(JsonArray perspectives) {
		for (PerspectiveListFilter filter : perspectiveListFilters) {
			filter.doFilter(perspectives);
		}
	}

	/**
	 * Determines if the user has the capabilities to view a perspective
	 * 
	 * @param perspectiveCapabilities
	 * @return Boolean
	 */
	private Boolean userHasPerspectiveCapabilities(JsonArray perspectiveCapabilities) {
		
		if (perspectiveCapabilities == null || perspectiveCapabilities.size() == 0)
			return true;
		
		JsonArray userCapabilities = (JsonArray)perspectiveContext.getAdditionalContext(CAPABILITIES).get("context_part_jsonarray_values");

		if(userCapabilities == null || userCapabilities.size() == 0)
			return false;
			
		Boolean userHasCapabilities = true;
		
		for (int i = 0; i < perspectiveCapabilities.size(); i++) { 
		    Object capability = perspectiveCapabilities.get(i);
		    
		    if(!userCapabilities.contains(capability))
		    	userHasCapabilities = false;
		}

		return userHasCapabilities;
	}
}
