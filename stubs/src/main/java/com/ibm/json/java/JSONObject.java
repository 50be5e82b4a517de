/*
 * Stand-in for the maker's JSON library (not served): a JSON object as a HashMap.
 */
package com.ibm.json.java;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;

import com.norbevia.standin.json.JacksonJson;

public class JSONObject extends HashMap<String, Object> implements JSONArtifact
{
	private static final long serialVersionUID = 1L;

	public static JSONObject parse(String str) throws IOException {
		return (JSONObject) JSON.parse(str);
	}

	public static JSONObject parse(Reader reader) throws IOException {
		return (JSONObject) JSON.parse(reader);
	}

	@Override
	public String serialize() {
		return JacksonJson.toString(this);
	}

	@Override
	public String toString() {
		return serialize();
	}
}
