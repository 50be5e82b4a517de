/*
 * Looks up theme values by key from a theme JSON spec.
 */
package com.ibm.ba.glass.resource;

import com.ibm.bi.json.JsonObject;

public class Theme {
	private static final String IMAGES = "images";
	private JsonObject themeSpec;

	public Theme(JsonObject theme) {
		this.themeSpec = theme;		
	}

	/**
	 * "x" is read at the top level and "images.x" inside "images"; any miss returns the key
	 * itself, for example "a.b" returns "a.b".
	 */
	public String getValue(String key) {
		String retVal = null;
		String[] tokens = key.split("\\.");
		if (tokens.length == 1) {
			retVal = themeSpec.getString(key);
		} else if (tokens.length > 1 && tokens[0].compareTo(IMAGES) == 0) {
			JsonObject images = themeSpec.getObject(IMAGES);
			if (images != null) {
				retVal = images.getString(tokens[1]);
			}
		}
		if (retVal == null) {
			retVal = key;
		}
		return retVal;		
	}
}
