/*
 * Stand-in for the maker's JSON library of its BI platform (not served): parsing hands on to
 * Jackson's streaming API (com.norbevia.standin.json.JacksonJson). Objects become JsonObject,
 * arrays JsonArray, integers Long, other numbers Double.
 */
package com.ibm.bi.json;

import java.io.IOException;
import java.io.Reader;

import com.norbevia.standin.json.JacksonJson;

public class JsonParser
{
	private static final JacksonJson BI_JSON = new JacksonJson(JsonObject::new, JsonArray::new);

	public Object parse(Reader reader) throws IOException {
		return BI_JSON.parse(JacksonJson.FACTORY.createParser(reader));
	}
}
