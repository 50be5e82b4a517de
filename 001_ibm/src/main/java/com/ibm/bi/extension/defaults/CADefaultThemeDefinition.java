package com.ibm.bi.extension.defaults;

import com.ibm.ba.glass.annotations.DefaultTheme;
import com.ibm.ba.glass.defaults.DefaultThemeDefinition;

/**
 * Defines the default theme for Norbevia Analytics.
 */
@DefaultTheme("NorbeviaAnalytics")
public class CADefaultThemeDefinition implements DefaultThemeDefinition {

	@Override
	public String getID() {
		return "IBM_Modern";
	}
}
