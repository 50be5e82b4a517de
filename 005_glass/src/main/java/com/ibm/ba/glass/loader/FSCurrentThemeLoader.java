/*
 * Request-scoped file-system loader that hands out theme resources: each getter takes a fresh
 * instance from its injected provider, initializes it with the theme name and returns it. The
 * favicon path comes from the theme's spec in the shared theme cache, looked up by a key built
 * from the stored request, so setHttpServletRequest should run before getThemeFavIconResource.
 * Built-in themes and themes missing from the cache get a null favicon path.
 */
package com.ibm.ba.glass.loader;

import com.ibm.ba.glass.annotations.Loader;
import com.ibm.ba.glass.annotations.Managed;
import com.ibm.ba.glass.builtin.BuiltInThemes;
import com.ibm.ba.glass.cache.CacheKeyGenerator;
import com.ibm.ba.glass.defaults.DefaultTheme;
import com.ibm.ba.glass.resource.BaseJaxrsFileResource;
import com.ibm.ba.glass.resource.ThemeCssResource;
import com.ibm.ba.glass.resource.ThemeFavIconResource;
import com.ibm.ba.glass.resource.ThemeSpecResource;
import com.ibm.ba.glass.utils.CacheArtifact;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.ba.glass.utils.ExtensionUtils;
import com.ibm.bi.json.JsonObject;

import java.util.List;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Provider;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.PathSegment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filesystem Loader that provides the current theme.
 */
@RequestScoped
@Loader(value = "FileSystem")
public class FSCurrentThemeLoader implements CurrentThemeLoader {

	private static final Logger LOGGER = LoggerFactory.getLogger(FSCurrentThemeLoader.class);

	/**
	 * Container name handed to file resources in getJaxrsFile, so paths resolve under the themes
	 * folder.
	 */
	protected static final String THEMES = "themes";
	
	/**
	 * Set by setHttpServletRequest and used only to build cache keys; null until that call.
	 */
	protected HttpServletRequest httpServletRequest;
	
	@Inject
	@Managed
	private CacheKeyGenerator cacheKeyGenerator;
	
	@Inject
	@Managed
	private Provider<BaseJaxrsFileResource> fileResources;
	
	@Inject
	private Provider<ThemeCssResource> cssResources;

	@Inject
	private Provider<ThemeFavIconResource> faviconResources;

	@Inject
	private Provider<ThemeSpecResource> specResources;
	
	@Inject
	private DefaultTheme defaultTheme;
	
	@Inject
	private BuiltInThemes builtInThemes;
	
	@Override
	public void setHttpServletRequest(HttpServletRequest req) {
		httpServletRequest = req;
	}
	
	/**
	 * Get Resource for file source
	 */
	@Override
	public BaseJaxrsFileResource getJaxrsFile(String resourceName, List<PathSegment> pathSegments){
		// Each call gets a new resource from the provider, so callers never share initialized
		// state.
		BaseJaxrsFileResource jaxrsFileResource = fileResources.get();
		jaxrsFileResource.initialize(THEMES, resourceName, pathSegments);
		return jaxrsFileResource;
	}

	/**
	 * {@link ThemeSpecResource}
	 */
	@Override
	public ThemeSpecResource getThemeSpecResource(String themeName) {
		ThemeSpecResource themeSpecResource = specResources.get();
		themeSpecResource.initialize(themeName);
		return themeSpecResource;
	}
	
	@Override
	public ThemeCssResource getThemeCssResource(String themeName) {
		ThemeCssResource themeCssResource = cssResources.get();
		themeCssResource.initialize(themeName);
		return themeCssResource;
	}

	@Override
	public ThemeFavIconResource getThemeFavIconResource(String currentTheme) {
		ThemeFavIconResource themeFavIconResource = faviconResources.get();
		// May be null for built-in, uncached or image-less themes; it is passed on unchanged.
		String filePath = getThemeFavIconPath(currentTheme);
		themeFavIconResource.initialize(currentTheme, filePath);
		return themeFavIconResource;
	}
	
    /**
      * Returns the file path of the theme's favicon.
      * @param name - The theme's name
      * @return the file path of the theme's favicon.
      */
     public String getThemeFavIconPath(String name) {
		if (builtInThemes.isBuiltIn(name)) {
			// no custom favicon path for built-in themes
			return null;
		}
         // Default images are read up front so that theme icons equal to the defaults can be
         // recognized below.
         final JsonObject defaultImages = defaultTheme.getSpec().getObject("images");
         JsonObject specJson = null;
         
         // artifact may not be in the cache
         CacheArtifact cacheArtifact = getCacheArtifact(name);
         if (cacheArtifact != null) {
             specJson = cacheArtifact.getSpecData();             
         }
         
         String theIcon = null;
         if (specJson != null) {
	         // get the favicon or brandIconSmall path
	         JsonObject images = specJson.getObject("images");
	         if (images != null) {
	             theIcon = images.getString("favicon");
	             // Fallback: if the theme has no favicon or its favicon matches the default one,
	             // brandIconSmall is used instead, and it may itself be null.
	             if (theIcon == null || theIcon.equals(defaultImages.getString("favicon"))) {
	                 theIcon = images.getString("brandIconSmall");
	             }
	             // The route prefix is stripped only from non-default icons; e.g.
	             // "v1/plugins/themes/current/images/a.png" becomes "images/a.png".
	             if(theIcon != null && !theIcon.equals(defaultImages.getString("brandIconSmall"))){
	            	 theIcon = theIcon.replace("v1/plugins/themes/current/", "");
	             }
	         }
         }
         
         return theIcon;
     }
     
     /**
      * Gets the cached artifact of the given theme, keyed by the generated cache key.
      * @param customizationName
      * @return the CacheArtifact, or null if the cache key could not be generated
      */
     private CacheArtifact getCacheArtifact(String customizationName) {
         CacheArtifact cacheArtifact = null;
         try {
             // A failed key generation is logged and swallowed, leaving null, which the caller
             // treats like an uncached theme.
             String cacheKey = cacheKeyGenerator.getCacheKey(customizationName, httpServletRequest);
             cacheArtifact = getExtensionUtils().getThemeCache().get(cacheKey);
         } catch (ESException error) {
             LOGGER.error("Unable to get cache key.");
         }
         
         return cacheArtifact;
     }
     
     /**
      * Overridable lookup of the ExtensionUtils used for the theme cache; by default it returns
      * the shared instance.
      */
     protected ExtensionUtils getExtensionUtils() {
    	 return ExtensionUtils.getInstance();
     }
}
