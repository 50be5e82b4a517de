/*
 * Stand-in for the maker's request dispatcher (not served): the named properties of one request
 * and its response, as the host and the handler exchange them.
 */
package com.norbevia.pogo.pdk;

import java.util.HashMap;
import java.util.Map;

public class MessageContext
{
	private final Map<String, Object> properties = new HashMap<>();
	private String responseName;

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public String getStrProperty(String name) {
		Object value = properties.get(name);
		return value == null ? null : value.toString();
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public void setResponseName(String responseName) {
		this.responseName = responseName;
	}
}
