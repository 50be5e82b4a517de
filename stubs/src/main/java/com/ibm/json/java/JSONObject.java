/*
 * Stand-in for the maker's JSON library (not served): a JSON object as a HashMap.
 */
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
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

	public static JSONObject parse(InputStream is) throws IOException {
		return (JSONObject) JSON.parse(is);
	}

	@Override
	public void serialize(Writer writer) throws IOException {
		JSON.write(this, writer);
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
