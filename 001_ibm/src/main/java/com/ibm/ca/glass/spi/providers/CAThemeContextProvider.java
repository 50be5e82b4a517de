/*
 * Answers each request with a theme context whose name is looked up once, through the injected
 * theme name provider, while the context is built; the returned object then keeps that fixed
 * value.
 */
package com.ibm.ca.glass.spi.providers;

import com.ibm.ba.glass.api.RequestInfo;
import com.ibm.ba.glass.api.ThemeContext;
import com.ibm.ba.glass.spi.ThemeContextProvider;
import com.ibm.bi.extension.utils.ThemeNameProvider;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;

@RequestScoped
public class CAThemeContextProvider implements ThemeContextProvider {
	@Inject
	private ThemeNameProvider themeNameProvider;

	public CAThemeContextProvider() {
		

	}

	@Override
	public ThemeContext getThemeContext(final RequestInfo reqInfo) {
		final String themeName = getThemeName(reqInfo);
		return new ThemeContext() {

			@Override
			public String getThemeName() {
				return themeName;
			}
			
		};
	}

	/**
	 * Package-private, so code in this package can override the lookup in place of the injected
	 * provider.
	 */
	String getThemeName(RequestInfo requestInfo) {
		return this.themeNameProvider.getThemeName(requestInfo);
	}

}
