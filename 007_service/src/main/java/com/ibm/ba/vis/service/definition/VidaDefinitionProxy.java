/*
 * Presents a VidaDefinition as a Definition. The adapter id, formatting flag and JSON are
 * delegated, while XML and name are null and the optional-override map is always a new empty one.
 */
package com.ibm.ba.vis.service.definition;

import com.ibm.json.java.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class VidaDefinitionProxy implements Definition {
	private VidaDefinition definition = null;

	public VidaDefinitionProxy(VidaDefinition definition) {
		this.definition = definition;
	}

	@Override
	public String getAdapterId() {
		return this.definition.getAdapter();
	}

	@Override
	public boolean supportsDataFormatting() {
		return this.definition.isSupportsDefaultDataFormatting();
	}

	@Override
	public Map<String, Boolean> getOptionalOverride() {
		return new HashMap<String, Boolean>();
	}

	@Override
	public String asXML() {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public JSONObject asJSON() {
		return this.definition.asJSON();
	}
}
