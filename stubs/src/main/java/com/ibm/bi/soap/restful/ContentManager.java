/*
 * Stand-in for the maker's content manager REST layer (not served): queries, adds and deletes
 * content manager objects by search path through the bus, and answers them in REST form: each
 * object with a "_meta" holding its self link.
 */
package com.ibm.bi.soap.restful;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;
import com.ibm.bi.soap.services.BiBus;

public class ContentManager
{
	private final HttpServletRequest request;
	private final BiBus bus;

	public ContentManager(HttpServletRequest request, BiBus bus) {
		this.request = request;
		this.bus = bus;
	}

	/** The address of the content manager that answers, or an exception when none does. */
	public String getActiveContentManager() throws IOException {
		return bus.call(new JsonObject().set("method", "ping")).getString("contentManager");
	}

	public JsonObject query(String path, FieldsQueryParam fields, boolean expand, boolean cache) throws IOException {
		return query(path, new JsonArray(fields.getFields()));
	}

	public JsonObject query(String path, JsonArray fields, QueryParams params, boolean cache) throws IOException {
		return query(path, fields);
	}

	private JsonObject query(String path, List<Object> fields) throws IOException {
		JsonObject reply = bus.call(new JsonObject().set("method", "query").set("path", path).set("properties", fields));
		for (Object object : reply.getArray("objects")) {
			withMeta((JsonObject) object);
		}
		return reply;
	}

	/** Deletes the objects at the path with all they hold; answers how many the path named. */
	public Long delete(String path, boolean force, boolean recursive) throws IOException {
		return (Long) bus.call(new JsonObject().set("method", "delete").set("path", path)).get("deleted");
	}

	/**
	 * Adds the object under the parent path; with updateAction "update" an object of the same type and
	 * name there is updated instead. Answers {id, _meta}.
	 */
	public JsonObject add(String parentPath, String type, JsonObject object, String updateAction) throws IOException {
		JsonObject reply = bus.call(new JsonObject().set("method", "add").set("parent", parentPath).set("type", type)
				.set("object", object).set("updateAction", updateAction));
		return withMeta(new JsonObject().set("id", reply.getString("id")));
	}

	private static JsonObject withMeta(JsonObject object) {
		JsonObject self = new JsonObject().set("url", "/bi/v1/objects/" + object.getString("id"));
		return object.set("_meta", new JsonObject().set("links", new JsonObject().set("self", self)));
	}

	public HttpServletRequest getRequest() {
		return request;
	}
}
