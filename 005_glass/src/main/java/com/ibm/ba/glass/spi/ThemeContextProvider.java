package com.ibm.ba.glass.spi;

import com.ibm.ba.glass.api.RequestInfo;
import com.ibm.ba.glass.api.ThemeContext;

/**
 * Constructs ThemeContext object based on the request
 * 
 *
 */
@FunctionalInterface
public interface ThemeContextProvider {
	/**
	 * Single abstract method, so a lambda can implement it.
	 */
	public ThemeContext getThemeContext(RequestInfo requestInfo);
}
