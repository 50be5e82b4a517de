/*
 * Common view of a chart definition from XML or JSON; implementations return null for forms they
 * don't hold.
 */
package com.ibm.ba.vis.service.definition;

import com.ibm.json.java.JSONObject;

import java.util.Map;

public interface Definition
{
	public String getAdapterId();
	
	public boolean supportsDataFormatting();
	
	public Map<String, Boolean> getOptionalOverride();

	public String asXML();

	public String getName();

	public JSONObject asJSON();
}
