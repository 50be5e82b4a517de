/*
 * Serves the files of whichever theme the injected context names as current: its spec JSON, CSS,
 * favicon and images. Each handler has the loader produce a file resource for that theme.
 * buildResponse then pairs it with the theme's cache artifact, so conditional requests are
 * answered from the entity tag and the modification time. Built-in themes are looked up in the
 * theme cache by name alone and get 404 for images. Other themes use a key derived from the name
 * and the current request.
 */
package com.ibm.ba.glass.endpoints;

import com.ibm.ba.glass.annotations.Managed;
import com.ibm.ba.glass.api.ThemeContext;
import com.ibm.ba.glass.builtin.BuiltInThemes;
import com.ibm.ba.glass.cache.CacheKeyGenerator;
import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.ba.glass.loader.CurrentThemeLoader;
import com.ibm.ba.glass.resource.BaseJaxrsFileResource;
import com.ibm.ba.glass.utils.CacheArtifact;
import com.ibm.ba.glass.utils.ESException;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.PathSegment;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The JSON and CSS routes ignore the matched path, so any path ending in .json returns the spec
 * and any path ending in .css returns the stylesheet; only the image routes pass the path on.
 */
@Path("/themes/current")
public class CurrentThemeResource extends BaseConsumptionResource {
	private static final Logger	LOGGER	= LoggerFactory.getLogger(CurrentThemeResource.class);

	@Inject @Managed
	ThemeContext themeContext;

	@Inject @Managed
	private CacheKeyGenerator cacheKeyGenerator;

	/**
	 * Theme Loader
	 */
	@Inject @Managed
	public CurrentThemeLoader		curThemeLoader;
	
	@Inject private BuiltInThemes		builtInThemes;

	@PostConstruct
	public void initCurrentThemeLoader() {
		// This runs after injection, so the request field is already set, and the loader receives
		// it before any handler uses the loader.
		curThemeLoader.setHttpServletRequest(httpServletRequest);
	}

	/**
	 * Get current theme resource file JSON format.
	 * 
	 * @return human readable theme json file
	 */
	@GET
	@Path("{path:.*\\.json}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getThemeSpec() throws ResourceNotFoundException, ESException {
		BaseJaxrsFileResource jaxrsFile = curThemeLoader.getThemeSpecResource(getCurrentTheme());
		// The same theme name selects both the file and the cache artifact whose tag and time are
		// sent.
		return buildResponse(jaxrsFile, getCurrentTheme(), MediaType.APPLICATION_JSON);
	}

	/**
	 * Get .jpg image
	 * 
	 * @param pathSegmentList
	 * @return .jpg image
	 */
	@GET
	@Path("{path:.*\\.jpg}")
	@Produces("image/jpg")
	public Response getJpgImage(@PathParam("path") List<PathSegment> pathSegmentList)
	throws ResourceNotFoundException, ESException {
		return getImage(pathSegmentList, "image/jpg"); // $NON-NLS-1$
	}

	/**
	 * Get .jpeg image
	 * 
	 * @param pathSegmentList
	 * @return .jpeg image
	 */
	@GET
	@Path("{path:.*\\.jpeg}")
	@Produces("image/jpeg")
	public Response getJpegImage(@PathParam("path") List<PathSegment> pathSegmentList)
	throws ResourceNotFoundException, ESException {
		return getImage(pathSegmentList, "image/jpeg"); //$NON-NLS-1$
	}

	/**
	 * Get .png image
	 * 
	 * @param pathSegmentList
	 * @return .png image
	 */
	@GET
	@Path("{path:.*\\.png}")
	@Produces("image/png")
	public Response getPngImage(@PathParam("path") List<PathSegment> pathSegmentList)
	throws ResourceNotFoundException, ESException {
		return getImage(pathSegmentList, "image/png"); //$NON-NLS-1$
	}
	
	/**
	 * Get .gif image
	 * 
	 * @param pathSegmentList
	 * @return .gif image
	 */
	@GET
	@Path("{path:.*\\.gif}")
	@Produces("image/gif")
	public Response getGifImage(@PathParam("path") List<PathSegment> pathSegmentList)
	throws ResourceNotFoundException, ESException {
		return getImage(pathSegmentList, "image/gif"); //$NON-NLS-1$
	}
	
	/**
	 * Get .svg image
	 * 
	 * @param pathSegmentList
	 * @return .svg image
	 */
	@GET
	@Path("{path:.*\\.svg}")
	@Produces("image/svg+xml")
	public Response getSvgImage(@PathParam("path") List<PathSegment> pathSegmentList)
	throws ResourceNotFoundException, ESException {
		return getImage(pathSegmentList, "image/svg+xml"); //$NON-NLS-1$
	}
	


	/**
	 * Get Theme CSS
	 * 
	 * @return
	 */
	@GET
	@Path("{path:.*\\.css}")
	@Produces("text/css")
	public Response getThemeCSS() 
	throws ResourceNotFoundException, ESException {
		BaseJaxrsFileResource jaxrsFile = curThemeLoader.getThemeCssResource(getCurrentTheme());
		return buildResponse(jaxrsFile, getCurrentTheme(), "text/css");
	}
	
	/**
	 * Get favicon.
	 * 
	 * @return
	 */
	@GET
	@Path("favicon")
	public Response getFavicon() 
	throws ResourceNotFoundException, ESException {
		BaseJaxrsFileResource jaxrsFile = curThemeLoader.getThemeFavIconResource(getCurrentTheme());
		// No media type is given, as this route declares none either.
		return buildResponse(jaxrsFile, getCurrentTheme(), null);
	}

	/**
	 * Get the current theme active.
	 * 
	 * @return
	 */
	private String getCurrentTheme() {
		return themeContext.getThemeName();
	}

	/**
	 * Shared by the image routes, which differ only in the suffix they match and the media type
	 * they pass here.
	 */
	protected Response getImage(List<PathSegment> pathSegmentList, String mediaType)
	throws ResourceNotFoundException, ESException {
		// 1. if built in then return not found.
		if ( builtInThemes.isBuiltIn(    getCurrentTheme() ) ) {
			// Images are served only for themes that are not built in.
			return Response.status(Status.NOT_FOUND).build();
		} else {
			// 2. otherwise find it.
			BaseJaxrsFileResource jaxrsFile = curThemeLoader.getJaxrsFile(getCurrentTheme(), pathSegmentList);
			return buildResponse(jaxrsFile, getCurrentTheme(), mediaType);
		}
	}

	@Override
	protected CacheArtifact getCacheArtifact(String customizationName) {
		try {

			String cacheKey;

			if ( builtInThemes.isBuiltIn(customizationName) ) {
				// built in cache key is customization name.
				cacheKey = customizationName;
			} else {
				// Custom themes are keyed by the generator from the name and the request, and this
				// lookup may throw ESException.
				cacheKey = cacheKeyGenerator.getCacheKey(customizationName, httpServletRequest);
			}
			
			// Both kinds of key read the same theme cache.
			return getExtensionUtils().getThemeCache().get(cacheKey);
		} catch (ESException e) {
			LOGGER.debug("Unable to get cache key."); //$NON-NLS-1$
		}	

		// A null result, whether from the cache or after a failed key lookup, makes
		// retrieveCacheArtifact fall back to a temporary artifact for the name.
		return null;
	}
}
