/*
 * Stand-in for the maker's JSON library of its BI platform (not served): writing hands on to
 * Jackson's streaming API (com.norbevia.standin.json.JacksonJson).
 */
package com.ibm.bi.json;

import java.io.IOException;
import java.io.OutputStream;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerator;
import com.norbevia.standin.json.JacksonJson;

public class JsonWriter
{
	private final boolean pretty;

	public JsonWriter(boolean pretty) {
		this.pretty = pretty;
	}

	public void write(OutputStream out, JsonObject json) throws IOException {
		try (JsonGenerator g = JacksonJson.FACTORY.createGenerator(out, JsonEncoding.UTF8)) {
			if (pretty) {
				g.useDefaultPrettyPrinter();
			}
			JacksonJson.write(json, g);
		}
	}
}
