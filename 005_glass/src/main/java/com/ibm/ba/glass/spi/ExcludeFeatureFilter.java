/*
 * Perspective filter that drops a plugin whose id equals one of the context's excluded feature ids
 * or is a dotted sub-id beneath one. Any other plugin is kept, as is any plugin with no id.
 */
package com.ibm.ba.glass.spi;

import com.ibm.ba.glass.api.PerspectiveContext;
import com.ibm.bi.json.JsonObject;

import java.util.List;

/**
 * Filters menus based on feature toggle
 */

public class ExcludeFeatureFilter implements PerspectiveFilter {
	private static final String FILTER_ID = "excludeFeatureFilter";

	@Override
	public boolean doFilter(JsonObject plugin, PerspectiveContext context) {
		boolean isIncluded = true;
		String id = plugin.getString("id");
		List<String> excludedFeatureList = context.getExcludedFeatures();
		if (id != null && excludedFeatureList != null && !excludedFeatureList.isEmpty()) {
			for (String excludedId : excludedFeatureList) {
				// With excluded "a.b", the ids "a.b" and "a.b.c" are dropped. "a.bc" and "a.b."
				// are kept, because the remainder must be a dot followed by at least one
				// character.
				if (id.startsWith(excludedId)
						&& (id.length() == excludedId.length() || id.substring(excludedId.length()).matches("\\..+$"))) {
					isIncluded = false;
					break;
				}
			}
		}
		return isIncluded;
	}

	@Override
	public String getId() {
		return FILTER_ID;
	}
}
