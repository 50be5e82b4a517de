package com.ibm.ba.glass.spi;

import com.ibm.ba.glass.api.PerspectiveContext;
import com.ibm.bi.json.JsonObject;

/**
 * Interface for services to implement in order to filter the Perspective
 * 
 *
 */
public interface PerspectiveFilter {

	/**
	 * 
	 * @param plugin
	 * @param context
	 * @return whether the plugin is kept
	 */
	boolean doFilter(JsonObject plugin, PerspectiveContext context);

	/**
	 * Filters that do not override this use 1000; EmptyMenuFilter overrides it with 2000.
	 */
	default int getOrder() {
		return 1000;
	}

	String getId();
}
