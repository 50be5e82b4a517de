/*
 * Stand-in for the product's content manager (the maker's server, not served): the JSON face of
 * the content store that the BI bus client (com.ibm.bi.soap.*) talks to. POST /cm with a message
 * {"method": ping|query|queryMultiple|add|delete, ...}; a first line "TRUST <name> <signature>"
 * marks a trusted service, whose adds belong to the global tenant (""), while a user's adds belong
 * to the current user's tenant unless the object names its tenantID. Errors answer {"fault": text}.
 */
package com.norbevia.standin.cm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;
import com.ibm.bi.json.JsonParser;
import com.norbevia.standin.bi.StandInData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class ContentManagerHandler implements HttpHandler
{
	private final ContentStore store;

	public ContentManagerHandler(ContentStore store) {
		this.store = store;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		JsonObject reply;
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			boolean trusted = new String(body, 0, Math.min(6, body.length), StandardCharsets.UTF_8).equals("TRUST ");
			int start = 0;
			while (trusted && body[start] != '\n') {
				start++;
			}
			JsonObject message = (JsonObject) new JsonParser().parse(new InputStreamReader(
					new ByteArrayInputStream(body, trusted ? start + 1 : 0, body.length), StandardCharsets.UTF_8));
			reply = handle(message, trusted, "http://" + exchange.getLocalAddress().getHostString() + ":"
					+ exchange.getLocalAddress().getPort() + "/cm");
		} catch (RuntimeException | IOException e) {
			reply = new JsonObject().set("fault", String.valueOf(e.getMessage()));
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JsonObject handle(JsonObject message, boolean trusted, String address) {
		switch (message.getString("method")) {
		case "ping":
			return new JsonObject().set("contentManager", address);
		case "query":
			return new JsonObject().set("objects", query(message));
		case "queryMultiple":
			JsonArray replies = new JsonArray();
			for (Object query : message.getArray("queries")) {
				replies.add(new JsonObject().set("queryResult", query((JsonObject) query)));
			}
			return new JsonObject().set("replies", replies);
		case "add":
			JsonObject object = (JsonObject) message.getObject("object").clone();
			String name = (String) object.remove("defaultName");
			String data = (String) object.remove("data");
			String tenantID = (String) object.remove("tenantID");
			object.remove("type");
			if (tenantID == null) {
				tenantID = trusted ? "" : StandInData.user().getObject("account").getString("tenantID");
			}
			ContentStore.Item item = store.add(message.getString("parent"), message.getString("type"), name, tenantID,
					data == null ? null : Base64.getDecoder().decode(data), object,
					"update".equals(message.getString("updateAction")));
			return new JsonObject().set("id", item.id);
		case "delete":
			return new JsonObject().set("deleted", store.delete(message.getString("path")));
		default:
			throw new IllegalArgumentException("Unknown method " + message.getString("method"));
		}
	}

	private JsonArray query(JsonObject query) {
		JsonArray objects = new JsonArray();
		for (ContentStore.Item item : store.query(query.getString("path"))) {
			objects.add(toJson(item, query.getArray("properties")));
		}
		return objects;
	}

	/** The object with its id, type and the properties asked for. */
	public static JsonObject toJson(ContentStore.Item item, List<Object> properties) {
		JsonObject json = new JsonObject().set("id", item.id).set("type", item.type);
		for (Object property : properties) {
			Object value = item.attribute((String) property);
			if ("version".equals(property)) {
				value = item.version;
			} else if ("modificationTime".equals(property)) {
				value = item.modificationTime.toString();
			} else if ("data".equals(property) && item.data != null) {
				value = Base64.getEncoder().encodeToString(item.data);
			} else if ("parent".equals(property) && item.parent != null) {
				value = item.parent.id;
			}
			json.put((String) property, value);
		}
		return json;
	}
}
