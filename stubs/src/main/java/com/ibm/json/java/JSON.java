/*
 * Stand-in for the maker's JSON library (not served): parsing and writing hand on to Jackson's
 * streaming API. Objects become JSONObject, arrays JSONArray, integers Long, other numbers Double.
 */
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public class JSON
{
	static final JsonFactory FACTORY = new JsonFactory()
			.disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET).disable(JsonParser.Feature.AUTO_CLOSE_SOURCE);

	public static JSONArtifact parse(InputStream is) throws IOException {
		return (JSONArtifact) parse(FACTORY.createParser(is));
	}

	public static JSONArtifact parse(Reader reader) throws IOException {
		return (JSONArtifact) parse(FACTORY.createParser(reader));
	}

	public static JSONArtifact parse(String str) throws IOException {
		return (JSONArtifact) parse(FACTORY.createParser(str));
	}

	static Object parse(JsonParser parser) throws IOException {
		try (JsonParser p = parser) {
			p.nextToken();
			return read(p);
		}
	}

	private static Object read(JsonParser p) throws IOException {
		JsonToken token = p.currentToken();
		if (token == null) {
			throw new IOException("Empty JSON input");
		}
		switch (token) {
		case START_OBJECT:
			JSONObject object = new JSONObject();
			while (p.nextToken() == JsonToken.FIELD_NAME) {
				String name = p.getCurrentName();
				p.nextToken();
				object.put(name, read(p));
			}
			return object;
		case START_ARRAY:
			JSONArray array = new JSONArray();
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

	static void write(Object value, Writer writer) throws IOException {
		try (JsonGenerator g = FACTORY.createGenerator(writer)) {
			write(value, g);
		}
	}

	static String write(Object value) {
		StringWriter writer = new StringWriter();
		try {
			write(value, writer);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return writer.toString();
	}

	private static void write(Object value, JsonGenerator g) throws IOException {
		if (value instanceof Map) {
			g.writeStartObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				g.writeFieldName(String.valueOf(entry.getKey()));
				write(entry.getValue(), g);
			}
			g.writeEndObject();
		} else if (value instanceof Collection) {
			g.writeStartArray();
			for (Object item : (Collection<?>) value) {
				write(item, g);
			}
			g.writeEndArray();
		} else if (value == null) {
			g.writeNull();
		} else if (value instanceof Boolean) {
			g.writeBoolean((Boolean) value);
		} else if (value instanceof Number) {
			g.writeNumber(value.toString());
		} else {
			g.writeString(value.toString());
		}
	}
}
