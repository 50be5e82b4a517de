package com.ibm.ba.glass.parser;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class RequireJSParser implements Parser {

    private static final String CONFIG_PROPERTY_KEY = "requirejs";
    /**
     * Accumulates paths across all reads.
     */
    private JSONArray paths = new JSONArray();

    public void read(JSONObject spec) {
        JSONArray listOfPaths = getListOfPaths(spec);

        if (listOfPaths != null) {
            paths.addAll(listOfPaths);
        }
    }

    /**
     * Nothing is written when no paths were read, because ConfigParser.write skips empty arrays.
     */
    public void write(JSONObject spec) throws JSONException {
        ConfigParser.write(spec, CONFIG_PROPERTY_KEY, paths);
    }

    /**
     * If the requirejs config is a single object rather than an array, it is
     * wrapped in an array so that it has the same format as the array form
     */
    private JSONArray normalizeInput(JSONObject configObject) {
        JSONArray normalizedInput = new JSONArray();
        // A null or empty object gives an empty array, not null, so read adds nothing.
        if (configObject != null && !configObject.isEmpty()) {
            try {
                return normalizedInput.put(configObject);
            }
            catch (JSONException e) {
                // Squelch this. It is extremely doubtful that adding json
                // to an empty array would cause an exception. If for some reason this
                // does cause an exception, fall through to the default behavior, which is to return null
            }
        }
        else {
            return normalizedInput;
        }
        // Reached only when put throws.
        return null;
    }

    private JSONArray getListOfPaths(JSONObject spec) {
        JSONArray potentialJSONArray = ConfigParser.readArray(spec, CONFIG_PROPERTY_KEY);

        // The array form wins. The object form is read only when "requirejs" is missing or not an
        // array.
        return potentialJSONArray != null ? potentialJSONArray : normalizeInput(ConfigParser.readObject(spec, CONFIG_PROPERTY_KEY));
    }

}
