/*
 * Static helpers that convert between the json4j JSONObject and the com.ibm.bi.json JsonObject.
 * They also read a JSON file into a JsonObject and collect a JsonArray of strings into a set.
 */
package com.ibm.ba.glass.utils;

import com.ibm.ba.glass.exception.JSONFormatException;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.apache.wink.json4j.JSONObject;

/**
 * Json Object Utilities.
 */
public class JsonObjectUtils {
    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private JsonObjectUtils () {}

    /**
     * Loads a JsonObject from a file.
     *
     * @param file
     * @return
     * @throws JSONFormatException
     */
    public static JsonObject loadFromFile (File file) throws JSONFormatException {
        // Try-with-resources closes the stream. Any failure, such as a missing file or malformed
        // JSON, becomes a JSONFormatException that carries the file path.
        try (final InputStream in = new FileInputStream(file)) {
            return convertToJsonObject(new JSONObject(in));
        } catch (Exception e) {
            throw new JSONFormatException(GlassCommonMessageKeys.ERROR_PARSING_JSON, file.toString(), e);
        }

    }

    /**
     * Converts a jsonObject from one implementation to another
     *
     * @param json
     * @return
     */
    public static JsonObject convertToJsonObject(JSONObject json) {
        return (JsonObject) JsonObject.toJson(json);
    }

    public static JSONObject convertToJSONObject(JsonObject json) {
        // A null input gives null instead of throwing.
        return json != null ? new JSONObject(json) : null;
    }


    public static Set<String> convertToSet(JsonArray json){
        // Duplicates collapse and order is lost, so ["a","b","a"] gives a two-element set.
        Set<String> result = new HashSet<String>();
        for(int i = 0; i< json.size(); i++){
            result.add(json.getString(i));
        }
        return result;

    }
}
