/*
 * Merges the top-level "services" objects of all specs read into one object, then writes that
 * object under the same key.
 */
package com.ibm.ba.glass.parser;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServicesParser implements Parser {

	public static final String KEY_SERVICES = "services";
	private static final Logger LOGGER = LoggerFactory.getLogger(ServicesParser.class);

	private JSONObject servicesJson = new JSONObject();

	public void read(JSONObject spec) {
		JSONObject services = spec.optJSONObject(KEY_SERVICES);
		if (services != null && !services.isEmpty()) {
			// Keys are copied one at a time, so when two specs define the same service key, the
			// spec read later wins.
			for (String key : JSONObject.getNames(services)) {
				try {
					servicesJson.put(key, services.get(key));
				}
				catch (JSONException e) {
					//Should never get here since we're using a valid and existing key
					LOGGER.error("Failed to merge service.", e);
				}
			}
		}
	}

	public void write(JSONObject json) throws JSONException {
		// Nothing is written when no spec had services, so the output has no services key.
		if (!servicesJson.isEmpty()) {
			json.put(KEY_SERVICES, servicesJson);
		}
	}

}
