package com.ibm.ca.glass.spi.filters;

import com.ibm.ba.glass.api.PerspectiveContext;
import com.ibm.ba.glass.spi.PerspectiveFilter;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;

import java.util.Collections;

/**
 * This filter looks at the 'capabilities' section of the PerspectiveContextParts and
 * determines whether the perspective is allowed access based on whether any of the capabilities that
 * the user has is the same as required by the perspective.
 *
 */
public class CapabilitiesFilter implements PerspectiveFilter {
	private static final String FILTER_ID = "capabilitiesFilter";

	/**
	 * Allowed unless both the plugin's required capabilities and the user's capabilities are
	 * present; then at least one must be shared.
	 */
	@Override
	public boolean doFilter(JsonObject plugin, PerspectiveContext context) {
		boolean ret = true; // assume the perspective is available

		// look at the perspective capabilities
		JsonObject env = (JsonObject) plugin.get("environment");
		if (env != null) {
			// An empty required list shares nothing, so it hides the perspective whenever user
			// capabilities are present.
			JsonArray pluginCapabilities = (JsonArray) env.get("capabilities");
			if (pluginCapabilities != null) {

				// look for the user capabilities
				JsonObject contextPart = context.getAdditionalContext("capabilities");
				if (contextPart != null) {
					JsonArray userCapabilities = (JsonArray)contextPart.get("context_part_jsonarray_values");
					if (userCapabilities != null) {

						// check whether the user has any of the required capabilities
						ret = !Collections.disjoint(pluginCapabilities, userCapabilities);
					}
				}
			}
		}
		return ret;
	}

	@Override
	public String getId() {
		return FILTER_ID;
	}
	
}
