/*
 * Stand-in for the maker's JSON library of its BI platform (not served): writing hands on to
 * Jackson's streaming API.
 */
package com.ibm.bi.json;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Map;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerator;

public class JsonWriter
{
	private final boolean pretty;

	public JsonWriter(boolean pretty) {
		this.pretty = pretty;
	}

	public void write(OutputStream out, JsonObject json) throws IOException {
		try (JsonGenerator g = JsonParser.FACTORY.createGenerator(out, JsonEncoding.UTF8)) {
			if (pretty) {
				g.useDefaultPrettyPrinter();
			}
			write(json, g);
		}
	}

	static String toString(Object value) {
		StringWriter writer = new StringWriter();
		try (JsonGenerator g = JsonParser.FACTORY.createGenerator(writer)) {
			write(value, g);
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
