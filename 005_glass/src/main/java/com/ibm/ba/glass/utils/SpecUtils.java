/*
 * Parses the spec JSON text and collects URLs from it. parseUrlsFromSpec walks down from
 * extensions to each extension's features, then to the arrays stored under each key in
 * Constants.featureKeys. From there it recurses through nested objects and arrays, collecting
 * every string value whose key is exactly "url". The helpers share no state; each returns a fresh
 * list that its caller appends, so URLs come out depth-first in array order and duplicates are
 * kept.
 */
package com.ibm.ba.glass.utils;

import com.ibm.ba.glass.exception.InvalidInputException;
import com.ibm.ba.glass.exception.JSONFormatException;
import com.ibm.ba.glass.resource.Constants;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;

import java.io.IOException;
import java.util.ArrayList;

public class SpecUtils {
    private static final String EXTENSIONS = "extensions";
    private static final String KEY_FEATURES = "features";

    public static JsonObject parseSpecString (String specStr) throws InvalidInputException { 
        try {
            // An IOException from the parser is rethrown as JSONFormatException, with the
            // parse-error message key and "spec.json" as the named source.
            return JsonObject.parseString(specStr, true);
        } catch (IOException e) {
            throw new JSONFormatException(GlassCommonMessageKeys.ERROR_PARSING_JSON, "spec.json", e);
        }
    }
    
	public static ArrayList<String> parseUrlsFromSpec(JsonObject spec) {
		JsonArray extensions = spec.getArray(EXTENSIONS);
		ArrayList<String> urls = new ArrayList<String>();
		if (null != extensions) {
			for (Object object : extensions) {
				// Each element of extensions, and of features below, is cast to JsonObject, so the
				// spec must hold objects in both arrays.
				ArrayList<String> extensionUrls = processExtension((JsonObject) object);
				if (!extensionUrls.isEmpty()) {
					urls.addAll(extensionUrls);
				}
			}
		}
		return urls;
	}
	
	private static ArrayList<String> processExtension(JsonObject extension) {
		JsonArray jsonFeatures = extension.getArray(KEY_FEATURES);
		ArrayList<String> urls = new ArrayList<String>();
		if (null != jsonFeatures) {
			for (Object object : jsonFeatures) {
				ArrayList<String> featureUrls = processFeature((JsonObject) object);
				if (!featureUrls.isEmpty()) {
					urls.addAll(featureUrls);
				}
			}
		}
		return urls;
	}
	
	private static ArrayList<String> processFeature(JsonObject feature) {
		ArrayList<String> urls = new ArrayList<String>();
		if (null != feature) {
			// A feature key that is absent gives a null array, which processArray turns into an
			// empty list.
			for(String key : Constants.featureKeys) {
				JsonArray featureArray = feature.getArray(key);
				ArrayList<String> arrayUrls = processArray(featureArray);
				if(!arrayUrls.isEmpty()) {
					urls.addAll(arrayUrls);
				}
			}
		}
		return urls;
	}
    	
	private static ArrayList<String> processArray(JsonArray array) {
		ArrayList<String> urls = new ArrayList<String>();
		if (null != array) {
			// Only objects and arrays are descended into; bare strings or numbers in an array are
			// skipped even if they look like URLs.
			for (Object object : array) {
				if (object instanceof JsonObject) {
					ArrayList<String> valueUrls = processValue((JsonObject)object);
					if (valueUrls != null) {
						urls.addAll(valueUrls);
					}
				} else if (object instanceof JsonArray) {
					urls.addAll(processArray((JsonArray)object));
				}
			}
		}
		return urls;
	}
		
	/**
	 * For example, {"url":"a","x":{"url":"b"}} yields "a" and "b", in the object's key iteration
	 * order.
	 */
	private static ArrayList<String> processValue(JsonObject object) {
		ArrayList<String> urls = new ArrayList<String>();
		if (null != object) {
			for (Object key : object.keySet()) {
				Object value = object.get(key);
				if (value instanceof String) {
					String url = getUrl(key.toString(), value.toString());
					if (url != null) {
						urls.add(url);
					}
				} else if  (value instanceof JsonObject) {
					urls.addAll(processValue((JsonObject)value));
				} else if (value instanceof JsonArray) {
					urls.addAll(processArray((JsonArray)value));
				}
			}
		}
		return urls;
	}

	private static String getUrl(String key, String value) {
		// The match is exact and case-sensitive, so a key of "URL" is not collected.
		if ("url".equals(key)) {
			return value;
		}
		return null;
	}

}
