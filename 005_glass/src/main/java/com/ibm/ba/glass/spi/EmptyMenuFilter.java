/*
 * Perspective filter that drops a plugin of type Menu when its items array is missing or empty,
 * and keeps every other plugin.
 */
package com.ibm.ba.glass.spi;

import com.ibm.ba.glass.api.PerspectiveContext;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;

/**
 * 
 * Filters empty menus
 *
 */

public class EmptyMenuFilter implements PerspectiveFilter {

	private static final String TYPE_MENU = "Menu";
	private static final String FILTER_ID = "emptyMenuFilter";

	@Override
	public boolean doFilter(JsonObject plugin, PerspectiveContext context) {
		boolean isValid = true;
		if (TYPE_MENU.equals(plugin.getString("type"))) {
			JsonArray items = plugin.getArray("items");
			isValid = ((items != null) && !items.isEmpty());
		}

		return isValid;
	}

	@Override
	public int getOrder() {
		// Order 2000, above the interface default of 1000 that other filters inherit.
		return 2000;
	}

	@Override
	public String getId() {
		return FILTER_ID;
	}

}
