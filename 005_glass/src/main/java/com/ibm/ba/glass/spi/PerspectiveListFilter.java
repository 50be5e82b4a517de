package com.ibm.ba.glass.spi;

import com.ibm.bi.json.JsonArray;

/**
 * Given a list of menus, filter it.
 * 
 *
 */
public interface PerspectiveListFilter {

	boolean doFilter(JsonArray items);

	/**
	 * Same default order of 1000 as PerspectiveFilter.
	 */
	default int getOrder() {
		return 1000;
	}
}
