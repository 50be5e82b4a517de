/*
 * Stand-in for the maker's JSON library of its BI platform (not served): a JSON object as an
 * ordered map. Values put in are kept in JSON form: whole numbers as Long, maps as JsonObject,
 * collections as JsonArray.
 */
package com.ibm.bi.json;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.norbevia.standin.json.JacksonJson;

public class JsonObject extends LinkedHashMap<String, Object>
{
	private static final long serialVersionUID = 1L;

	public JsonObject() {
	}

	public static JsonObject parseString(String str, boolean ordered) throws IOException {
		Object value = new JsonParser().parse(new StringReader(str));
		if (!(value instanceof JsonObject)) {
			throw new IOException("JSON text is not an object");
		}
		return (JsonObject) value;
	}

	/**
	 * Converts maps, collections and numbers of any kind to their JSON form, deeply; JsonObject and
	 * JsonArray values are kept as they are.
	 */
	public static Object toJson(Object value) {
		if (value instanceof JsonObject || value instanceof JsonArray) {
			return value;
		}
		if (value instanceof Map) {
			JsonObject json = new JsonObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				json.put(String.valueOf(e.getKey()), e.getValue());
			}
			return json;
		}
		if (value instanceof Collection) {
			return new JsonArray((Collection<?>) value);
		}
		if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			return ((Number) value).longValue();
		}
		if (value instanceof Float) {
			return ((Float) value).doubleValue();
		}
		return value;
	}

	@Override
	public Object put(String key, Object value) {
		return super.put(key, toJson(value));
	}

	@Override
	public void putAll(Map<? extends String, ? extends Object> map) {
		for (Map.Entry<? extends String, ? extends Object> e : map.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}

	public JsonObject set(String key, Object value) {
		put(key, value);
		return this;
	}

	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	public JsonObject getObject(String key) {
		return (JsonObject) get(key);
	}

	public JsonArray getArray(String key) {
		return (JsonArray) get(key);
	}

	public Boolean getBoolean(String key) {
		Object value = get(key);
		return value == null ? null : Boolean.valueOf(value.toString());
	}

	/**
	 * A deep copy: nested objects and arrays are copied too.
	 */
	@Override
	public Object clone() {
		JsonObject copy = new JsonObject();
		for (Map.Entry<String, Object> e : entrySet()) {
			copy.put(e.getKey(), copyOf(e.getValue()));
		}
		return copy;
	}

	static Object copyOf(Object value) {
		if (value instanceof JsonObject) {
			return ((JsonObject) value).clone();
		}
		if (value instanceof JsonArray) {
			return ((JsonArray) value).clone();
		}
		return value;
	}

	@Override
	public String toString() {
		return JacksonJson.toString(this);
	}
}
