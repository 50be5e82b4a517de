/*
 * Wraps a JSON chart definition and reports a fixed adapter class and supported default data
 * formatting, whatever the JSON holds.
 */
package com.ibm.ba.vis.service.definition;

import com.ibm.json.java.JSONObject;

public class VidaDefinition {
	private JSONObject definition = null;
	
	public VidaDefinition(JSONObject definition) {
		this.definition = definition;
	}
	
	public String getAdapter() {
		return "com.ibm.norbevia.adapters.vida.VIDAChartAdapter";
	}
	
	public boolean isSupportsDefaultDataFormatting() {
		return true;
	}

	public JSONObject asJSON() {
		return definition;
	}
}
