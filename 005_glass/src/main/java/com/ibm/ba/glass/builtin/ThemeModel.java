/*
 * Holds one loaded built-in theme: its ID, label, parsed spec, generated palette CSS and favicon
 * bytes. Values are set once in the constructor and only read afterwards. Spec and palette are
 * null when ThemeProvider could not produce them.
 */
package com.ibm.ba.glass.builtin;

import com.ibm.bi.json.JsonObject;

public class ThemeModel {
	
	private String id;
	private String label;
	private JsonObject spec;
	private String palette;
	private byte[] favicon;

	public ThemeModel(
			String id,
			String label,
			JsonObject spec,
			String palette,
			byte[] favicon) {
		this.id = id;
		this.label = label;
		this.spec = spec;
		this.palette = palette;
		this.favicon = favicon;
	}

	public String getID() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public JsonObject getSpec() {
		return spec;
	}

	public String getPalette() {
		return palette;
	}

	public byte[] getFavicon() {
		return favicon;
	}
}
