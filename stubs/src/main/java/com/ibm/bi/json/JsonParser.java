/*
 * Stand-in for the maker's JSON library of its BI platform (not served): parsing hands on to
 * Jackson's streaming API. Objects become JsonObject, arrays JsonArray, integers Long, other
 * numbers Double.
 */
package com.ibm.bi.json;

import java.io.IOException;
import java.io.Reader;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonToken;

public class JsonParser
{
	static final JsonFactory FACTORY = new JsonFactory()
			.disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);

	public Object parse(Reader reader) throws IOException {
		return parse(FACTORY.createParser(reader));
	}

	static Object parse(com.fasterxml.jackson.core.JsonParser parser) throws IOException {
		try (com.fasterxml.jackson.core.JsonParser p = parser) {
			if (p.nextToken() == null) {
				throw new IOException("Empty JSON input");
			}
			Object value = read(p);
			if (p.nextToken() != null) {
				throw new IOException("Unexpected text after JSON value");
			}
			return value;
		}
	}

	private static Object read(com.fasterxml.jackson.core.JsonParser p) throws IOException {
		JsonToken token = p.currentToken();
		switch (token) {
		case START_OBJECT:
			JsonObject object = new JsonObject();
			while (p.nextToken() == JsonToken.FIELD_NAME) {
				String name = p.getCurrentName();
				p.nextToken();
				object.put(name, read(p));
			}
			return object;
		case START_ARRAY:
			JsonArray array = new JsonArray();
			while (p.nextToken() != JsonToken.END_ARRAY) {
				array.add(read(p));
			}
			return array;
		case VALUE_STRING:
			return p.getText();
		case VALUE_NUMBER_INT:
			return p.getLongValue();
		case VALUE_NUMBER_FLOAT:
			return p.getDoubleValue();
		case VALUE_TRUE:
		case VALUE_FALSE:
			return p.getBooleanValue();
		case VALUE_NULL:
			return null;
		default:
			throw new IOException("Unexpected JSON token " + token);
		}
	}
}
