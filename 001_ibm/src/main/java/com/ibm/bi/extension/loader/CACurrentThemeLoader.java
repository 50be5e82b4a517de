/*
 * Serves the files of a named theme for the current request. Each getter takes a resource object
 * from its injected provider, asks the shared loader utilities for the theme's folder under
 * "themes" using the stored request, and initializes the resource with that folder and the theme
 * name. setHttpServletRequest must be called before any getter, because every folder lookup reads
 * the request field and the favicon lookup goes through the file-system loader, which receives the
 * same request.
 */
package com.ibm.bi.extension.loader;

import com.ibm.ba.glass.annotations.Loader;
import com.ibm.ba.glass.annotations.Managed;
import com.ibm.ba.glass.loader.CurrentThemeLoader;
import com.ibm.ba.glass.loader.FSCurrentThemeLoader;
import com.ibm.ba.glass.resource.BaseJaxrsFileResource;
import com.ibm.ba.glass.resource.ThemeCssResource;
import com.ibm.ba.glass.resource.ThemeFavIconResource;
import com.ibm.ba.glass.resource.ThemeSpecResource;
import com.ibm.ba.glass.utils.ESException;

import java.util.List;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Provider;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.PathSegment;

/**
 * Wraps the currently selected theme.
 */
@Loader("NorbeviaAnalytics")
@RequestScoped
public class CACurrentThemeLoader implements CurrentThemeLoader{

	/**
	 * Category passed to every customization-folder lookup, so all resources here resolve inside
	 * the themes area.
	 */
	private static final String THEMES = "themes";
	
	/**
	 * Stays null until setHttpServletRequest runs; every getter hands it to the folder lookup.
	 */
	private HttpServletRequest httpServletRequest;
	
	@Inject
	private CALoaderUtils loaderUtils;

	@Inject @Loader("FileSystem")
	private FSCurrentThemeLoader fsLoader;
	
	@Inject
	@Managed
	private Provider<BaseJaxrsFileResource> fileResources;

	@Inject
	private Provider<ThemeSpecResource> specResources;
	
	@Inject
	private Provider<ThemeCssResource> cssResources;
	
	@Inject
	private Provider<ThemeFavIconResource> faviconResources;
		
	/**
	 * Sets the request on this loader and on the file system loader.
	 * @param httpServletRequest
	 */
	public void setHttpServletRequest(HttpServletRequest httpServletRequest){
		this.httpServletRequest = httpServletRequest;
		// Keeps the file-system loader on the same request, which getThemeFavIconResource relies
		// on through getThemeFavIconPath.
		this.fsLoader.setHttpServletRequest(httpServletRequest);
	}
	
	
	/**
	 * Returns a file resource from the folder of the given theme.
	 */	
	public BaseJaxrsFileResource getJaxrsFile(String fileName, List<PathSegment> pathSegmentList) throws ESException {
		BaseJaxrsFileResource currentFileRes = fileResources.get();
		// Here fileName is passed where the other getters pass the theme name, so it selects the
		// theme folder as well as naming the file.
		String currentThemeFolderPath = loaderUtils.getCustomizationFolder( THEMES, fileName, this.httpServletRequest);
		currentFileRes.initialize(currentThemeFolderPath, fileName, pathSegmentList);
		return currentFileRes;
	}

	
	/**
	 * @see CurrentThemeLoader#getThemeSpecResource(String)
	 */
	@Override
	public ThemeSpecResource getThemeSpecResource( String currentThemeName ) throws ESException{
		ThemeSpecResource themeSpecRes = specResources.get();
		String currentThemeFolderPath = loaderUtils.getCustomizationFolder( THEMES, currentThemeName, this.httpServletRequest);
		themeSpecRes.initialize(currentThemeFolderPath, currentThemeName);
		return themeSpecRes;
	}

	
	/**
	 * @see CurrentThemeLoader#getThemeCssResource(String)
	 */
	@Override
	public ThemeCssResource getThemeCssResource( String currentThemeName )  throws ESException{
		ThemeCssResource cssRes = cssResources.get();
		String currentThemeFolderPath = loaderUtils.getCustomizationFolder( THEMES, currentThemeName, this.httpServletRequest);
		cssRes.initialize(currentThemeFolderPath, currentThemeName);
		return cssRes;
	}
	
	/**
	 * @see CurrentThemeLoader#getThemeFavIconResource(String)
	 */
	@Override
	public ThemeFavIconResource getThemeFavIconResource( String currentThemeName )  throws ESException{
		ThemeFavIconResource faviconResource = faviconResources.get();
		String currentThemeFolderPath = loaderUtils.getCustomizationFolder( THEMES, currentThemeName, this.httpServletRequest);
		// The favicon path is the one value taken from the file-system loader rather than the
		// loader utilities; it is passed to initialize alongside the folder and name.
		String favicon = this.fsLoader.getThemeFavIconPath(currentThemeName);
		faviconResource.initialize(currentThemeFolderPath, currentThemeName, favicon);
		return faviconResource;
	}
}
