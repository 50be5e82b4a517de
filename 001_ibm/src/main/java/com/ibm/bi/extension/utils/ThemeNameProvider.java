package com.ibm.bi.extension.utils;

import com.ibm.ba.glass.api.RequestInfo;
import com.ibm.ba.glass.defaults.DefaultTheme;
import com.ibm.bi.glass.services.PublicProfileSettings;
import com.ibm.bi.glass.services.UserProfileSettings;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

public class ThemeNameProvider {

	@Inject
	private PublicProfileSettings publicProfileSettings;

	@Inject
	private UserProfileSettings userProfileSettings;

	@Inject
	private DefaultTheme defaultTheme;

	/**
	 * @param requestInfo
	 *            http request info
	 * @return the theme name that is found, the default theme if none is set
	 */
	public String getThemeName(final RequestInfo requestInfo) {
		// Factory mode ignores profile settings entirely.
		if (requestInfo.isFactoryMode()) {
			return defaultTheme.getID();
		}
		final HttpServletRequest httpServletRequest = requestInfo.getRequest();

		// Get user's theme name
		String themeName = userProfileSettings.getThemeName(httpServletRequest);
		// The order is user setting, then public setting, then default. A null value means the
		// setting is not set.
		if (themeName == null) {
			// Get public theme name
			themeName = publicProfileSettings.getThemeName(httpServletRequest);
		}
		if (themeName == null) {
			themeName = defaultTheme.getID();
		}

		return themeName;
	}
}
