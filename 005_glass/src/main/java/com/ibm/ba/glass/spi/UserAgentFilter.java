/*
 * Perspective filter that keeps a plugin when its environment.deviceTypes array is absent or
 * contains the deviceType stored in the httpInfo context. A plugin with no environment is kept as
 * well.
 */
package com.ibm.ba.glass.spi;

import com.ibm.ba.glass.api.PerspectiveContext;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;

/**
 * Filters menu based on the device type of the user agent
 *
 */

public class UserAgentFilter implements PerspectiveFilter {

	private static final String FILTER_ID = "userAgentFilter";
	
	@Override
	public boolean doFilter(JsonObject plugin, PerspectiveContext context) {
		JsonObject env = plugin.getObject("environment");
		JsonArray deviceTypes = new JsonArray();
		
		if (env != null) {
			try {
				deviceTypes = env.getArray("deviceTypes");
			}
			catch (ClassCastException e) {
				// A deviceTypes value that is not an array keeps the plugin rather than failing
				// the filter.
				return true;
			}
			
			return (deviceTypes == null
					|| deviceTypes.contains(context.getAdditionalContext("httpInfo").get("deviceType")));
		}
		return true;
	}

	@Override
	public String getId() {
		return FILTER_ID;
	}

}
