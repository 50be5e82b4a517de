/*
 * Stand-in for the maker's JSON library (not served): parsing and writing hand on to Jackson's
 * streaming API (com.norbevia.standin.json.JacksonJson). Objects become JSONObject, arrays
 * JSONArray, integers Long, other numbers Double.
 */
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import com.norbevia.standin.json.JacksonJson;

public class JSON
{
	private static final JacksonJson JSON4J = new JacksonJson(JSONObject::new, JSONArray::new);

	public static JSONArtifact parse(InputStream is) throws IOException {
		return (JSONArtifact) JSON4J.parse(JacksonJson.FACTORY.createParser(is));
	}

	public static JSONArtifact parse(Reader reader) throws IOException {
		return (JSONArtifact) JSON4J.parse(JacksonJson.FACTORY.createParser(reader));
	}

	public static JSONArtifact parse(String str) throws IOException {
		return (JSONArtifact) JSON4J.parse(JacksonJson.FACTORY.createParser(str));
	}
}
