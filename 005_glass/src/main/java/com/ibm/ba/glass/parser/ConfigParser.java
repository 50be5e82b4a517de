/*
 * Reads and writes named properties inside the "config" object of a JSON spec, so the parsers
 * share one place for their settings. Reads give null when "config" or the property is missing,
 * and writes create "config" when it is needed.
 */
package com.ibm.ba.glass.parser;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigParser {
	
	private static final String KEY_CONFIG = "config";
	private static final Logger LOGGER = LoggerFactory.getLogger(ConfigParser.class);
	
	public static JSONArray readArray(JSONObject spec, String propertyName) {
		JSONObject config = spec.optJSONObject(KEY_CONFIG);
		if (config != null) {
			try {
			    return config.optJSONArray(propertyName);
			}
			catch (JSONException error) {
				LOGGER.error("Error parsing contribution JSON specification.", error);
			}
		}
		return null;
	}
	
	public static JSONObject readObject(JSONObject spec, String propertyName) {
		JSONObject config = spec.optJSONObject(KEY_CONFIG);
		return config != null ? config.optJSONObject(propertyName) : null;
	}
	
	public static void write(JSONObject spec, String propertyName, JSONArray propertyValue) {
		// An empty array is never written, so a spec with nothing to contribute gets no "config"
		// entry.
		if (!propertyValue.isEmpty()) {
			JSONObject configObject = spec.optJSONObject(KEY_CONFIG);
			try {
				if (configObject == null) {
					// The first property written creates the config object, and later properties
					// are added to that same object.
					spec.put(KEY_CONFIG, new JSONObject().put(propertyName, propertyValue));
				}
				else {
					configObject.put(propertyName, propertyValue);
				}
			}
			catch (JSONException error) {
				LOGGER.error("Error creating JSON output.", error);
			}
		}
	}
}
