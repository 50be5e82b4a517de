/*
 * Shared by the stand-ins of the maker's two JSON libraries (com.ibm.json.java, com.ibm.bi.json):
 * reading and writing hand on to Jackson's streaming API. Objects and arrays are made by the
 * caller's library, integers become Long, other numbers Double.
 */
package com.norbevia.standin.json;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Builds plain Java values from a Jackson token stream and writes them back out: parse demands
 * exactly one value, read recurses into objects and arrays made by the two suppliers, and write
 * emits numbers through their toString text and any other unknown type as a string.
 */
public final class JacksonJson
{
	public static final JsonFactory FACTORY = new JsonFactory()
			.disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET).disable(JsonParser.Feature.AUTO_CLOSE_SOURCE);

	private final Supplier<? extends Map<String, Object>> objects;
	private final Supplier<? extends List<Object>> arrays;

	public JacksonJson(Supplier<? extends Map<String, Object>> objects, Supplier<? extends List<Object>> arrays) {
		this.objects = objects;
		this.arrays = arrays;
	}

	/** Reads one JSON value, the whole input. */
	public Object parse(JsonParser parser) throws IOException {
		try (JsonParser p = parser) {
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

	private Object read(JsonParser p) throws IOException {
		JsonToken token = p.currentToken();
		switch (token) {
		case START_OBJECT:
			Map<String, Object> object = objects.get();
			while (p.nextToken() == JsonToken.FIELD_NAME) {
				String name = p.getCurrentName();
				p.nextToken();
				object.put(name, read(p));
			}
			return object;
		case START_ARRAY:
			List<Object> array = arrays.get();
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

	/** Writes maps, collections, booleans, numbers and nulls as themselves, anything else as a string. */
	public static void write(Object value, JsonGenerator g) throws IOException {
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

	/** The value as JSON text. */
	public static String toString(Object value) {
		java.io.StringWriter writer = new java.io.StringWriter();
		try (JsonGenerator g = FACTORY.createGenerator(writer)) {
			write(value, g);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return writer.toString();
	}
}
