/*
 * Match test for one request against one template, plus the captured parameter values.
 */
package com.ibm.norbevia.rs.path;

import java.util.Map;

public interface ResourceMatcher {

	boolean matches();

	Map<String, String>  getParameterMap();

}
