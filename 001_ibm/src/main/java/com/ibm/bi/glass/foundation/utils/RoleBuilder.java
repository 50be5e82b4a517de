package com.ibm.bi.glass.foundation.utils;

import com.ibm.ba.glass.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Maps user capabilities to role names using roles.json on the classpath. A role applies if the
 * user holds any one of the capabilities listed under it.
 */
public class RoleBuilder {

	@Inject
	Logger logger;

	private static final String JSON_MAP = "roles.json";
	private JSONObject roleMap;

	private static RoleBuilder instance;

	private RoleBuilder() {
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static RoleBuilder getInstance() {
		if (instance == null) {
			instance = new RoleBuilder();
		}

		return instance;
	}

	/**
	 * The file is parsed once and then cached. Synchronized so concurrent first calls do not parse
	 * it twice.
	 */
	private synchronized JSONObject getRoleMap() {
		if (roleMap != null) {
			return roleMap;
		}

		InputStream stream = null;
		try {
			stream = getClass().getClassLoader().getResourceAsStream(JSON_MAP);
			roleMap = new JSONObject(stream);
		} catch (JSONException e) {
			if (logger != null) logger.logException(e); // Something really wrong with our JSON, log and provide empty map.
			// An empty map is cached after a parse failure, so getRoles returns empty lists for
			// the life of this instance.
			roleMap = new JSONObject(); 
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					if (logger != null) logger.logException(e);
				}
			}
		}

		return roleMap;
	}

	public List<String> getRoles(List<String> capabilities) {
		List<String> result = new ArrayList<String>();

		// Null or empty input returns a new empty list without reading roles.json.
		if (capabilities == null || capabilities.isEmpty()) {
			return result;
		}

		JSONObject jsonMap = getRoleMap();

		Iterator<?> i = jsonMap.keys();

		// Cycle through the keys in our JSON map
		for (; i.hasNext();) {
			Object key = i.next();
			// If any key isn't a String we have a problem
			if (!(key instanceof String)) {
				// Keys that are not strings are skipped, not treated as errors.
				continue;
			}

			String role = (String) key;
			try {
				JSONArray capabilitiesForRole = jsonMap.getJSONArray(role);
				// For each capability we have for this user find out if any of
				// their capabilities match a capability under this role in the
				// json file.
				for (String capability : capabilities) {
					if (capabilitiesForRole.contains(capability)) {
						result.add(role);
						// Stops at the first match, so each role is added at most once. Roles
						// appear in the key order of the map.
						break;
					}
				}
			} catch (JSONException e) {
				// A role whose value is not an array is logged and skipped. The remaining roles
				// are still checked.
				if (logger != null) logger.logException(e);
			}
		}

		return result;
	}

}
