package com.ibm.ba.glass.loader;

import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.ba.glass.resource.BaseJaxrsFileResource;
import com.ibm.ba.glass.utils.ESException;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.PathSegment;

/**
 * Theme loader interface
 */
public interface CurrentThemeLoader {

	/**
	 * Sets the request
	 * @param req
	 */
	void setHttpServletRequest(HttpServletRequest req);
	
	/**
	 * Get Resource for file source
	 * @param resourceName
	 * @param pathSegments
	 *
	 * @return JaxrsFileResource
	 *
	 * @throws ESException 
	 * @throws ResourceNotFoundException 
	 */
	public BaseJaxrsFileResource getJaxrsFile(String resourceName, List<PathSegment> pathSegments) throws ESException, ResourceNotFoundException;

	/**
	 * Gets the ThemeSpecResource for the current theme
	 * @param themeName
	 * 
	 * @return ThemeSpecResource
	 * @throws ESException
	 * @throws ResourceNotFoundException
	 */
	public BaseJaxrsFileResource getThemeSpecResource(String themeName) throws ESException, ResourceNotFoundException;
	
	/**
	 * Gets the specified css resource
	 * @param themeName
	 * @return ThemeCssResource
	 * @throws ESException
	 * @throws ResourceNotFoundException
	 */
	public BaseJaxrsFileResource getThemeCssResource(String themeName) throws ESException, ResourceNotFoundException;
	
	/**
	 * Get the theme favicon image resource
	 * @param themeName
	 * @return ThemeFavIconResource
	 * @throws ESException
	 * @throws ResourceNotFoundException
	 */
	public BaseJaxrsFileResource getThemeFavIconResource(String themeName) throws ESException, ResourceNotFoundException;
}
