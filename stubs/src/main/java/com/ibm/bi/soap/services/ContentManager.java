/*
 * Stand-in for the maker's content manager bus service (not served): builds query requests and
 * runs several of them in one call. The reply is {"replies":[{"queryResult":[objects]}]}.
 */
package com.ibm.bi.soap.services;

import java.io.IOException;
import java.util.Map;

import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;

public class ContentManager
{
	private final BiBus bus;

	ContentManager(BiBus bus) {
		this.bus = bus;
	}

	public Map<String, Object> queryRequest(String path, JsonArray properties, Object sort, Object options) {
		return new JsonObject().set("path", path).set("properties", properties);
	}

	public Object queryMultipleCache(JsonArray queries, String cacheName) throws IOException {
		return bus.call(new JsonObject().set("method", "queryMultiple").set("queries", queries));
	}
}
