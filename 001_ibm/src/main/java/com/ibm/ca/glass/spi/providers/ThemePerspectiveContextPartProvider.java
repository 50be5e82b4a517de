/*
 * Wraps the injected theme name provider in a context part named
 * ThemePerspectiveContextPartProvider whose value and etag are both null, so the part contributes
 * only a theme name.
 */
package com.ibm.ca.glass.spi.providers;

import com.ibm.ba.glass.api.BaseContextPart;
import com.ibm.ba.glass.api.ContextPart;
import com.ibm.ba.glass.api.RequestInfo;
import com.ibm.ba.glass.spi.PerspectiveContextPartProvider;
import com.ibm.bi.extension.utils.ThemeNameProvider;
import com.ibm.bi.json.JsonObject;

import javax.inject.Inject;

/**
 * This class includes the theme name retrieved from the {@link ThemeNameProvider}
 * in the context for the UI.
 */
public class ThemePerspectiveContextPartProvider implements PerspectiveContextPartProvider {

	@Inject
	private ThemeNameProvider themeNameProvider;

	
	@Override
	public ContextPart create(final RequestInfo requestInfo) {
		return new BaseContextPart() {
			@Override
			public String getThemeName() {
				// The name is resolved on each call rather than at create time, unlike the theme
				// context provider, so repeated calls query the provider again.
				return themeNameProvider.getThemeName(requestInfo);
			}

			@Override
			public String getName() {
				return "ThemePerspectiveContextPartProvider";
			}

			@Override
			public String getEtagHash(){
				return null;
			}
			
			@Override
			public JsonObject getValue(){
				return null;
			}
		};
	}

}
