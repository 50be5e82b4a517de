/*
 * Stand-in for the maker's JSON library of its BI platform (not served): a JSON array as a list.
 * Values added are kept in JSON form, as in JsonObject.
 */
package com.ibm.bi.json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import com.norbevia.standin.json.JacksonJson;

public class JsonArray extends ArrayList<Object>
{
	private static final long serialVersionUID = 1L;

	public JsonArray() {
	}

	public JsonArray(Object[] items) {
		this(Arrays.asList(items));
	}

	public JsonArray(Collection<?> items) {
		addAll(items);
	}

	@Override
	public boolean add(Object value) {
		return super.add(JsonObject.toJson(value));
	}

	@Override
	public void add(int index, Object value) {
		super.add(index, JsonObject.toJson(value));
	}

	@Override
	public Object set(int index, Object value) {
		return super.set(index, JsonObject.toJson(value));
	}

	@Override
	public boolean addAll(Collection<?> items) {
		for (Object item : items) {
			add(item);
		}
		return !items.isEmpty();
	}

	public JsonObject getObject(int index) {
		return (JsonObject) get(index);
	}

	public String getString(int index) {
		Object value = get(index);
		return value == null ? null : value.toString();
	}

	/**
	 * The items that are of the given type, in order.
	 */
	public <T> List<T> items(Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Object item : this) {
			if (type.isInstance(item)) {
				result.add(type.cast(item));
			}
		}
		return result;
	}

	@Override
	public Object clone() {
		JsonArray copy = new JsonArray();
		for (Object item : this) {
			copy.add(JsonObject.copyOf(item));
		}
		return copy;
	}

	@Override
	public String toString() {
		return JacksonJson.toString(this);
	}
}
