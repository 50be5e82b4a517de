package com.ibm.ca.glass.spi.filters;

import com.ibm.ba.glass.api.PerspectiveContext;
import com.ibm.ba.glass.spi.PerspectiveFilter;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;

/**
 * Filter the perspective based the on "installModes" value that is in the environment configuration. The "installModes" is stored as an array.
 * This filter is allowing a perspective to be rendered and work in one environment and not in the other.
 *
 */
public class ConfigurationFilter implements PerspectiveFilter {

	private static final String FILTER_ID = "configurationFilter";

	/**
	 * A perspective is kept when installModes is missing, not an array, or empty.
	 */
	@Override
	public boolean doFilter(JsonObject plugin, PerspectiveContext context) {
		boolean isIncluded = true;
		JsonObject jsonEnvironment = plugin.getObject("environment");
		if (jsonEnvironment != null) {
			Object jsonInstallModesObject = jsonEnvironment.get("installModes");
			if ((jsonInstallModesObject != null) && (jsonInstallModesObject instanceof JsonArray)) {
				JsonArray jsonInstallModesArray = (JsonArray) jsonInstallModesObject;
				if (!jsonInstallModesArray.isEmpty()) {

					// Once installModes is non-empty, the "config" context part and its
					// installMode must be present.
					JsonObject configurationPart = context.getAdditionalContext("config");
					String installMode = configurationPart.getString("installMode");
					// Kept only if the current installMode is listed exactly.
					isIncluded = jsonInstallModesArray.contains(installMode);
				}
			}
		}
		return isIncluded;
	}

	public String getId() {
		return FILTER_ID;
	}

}
