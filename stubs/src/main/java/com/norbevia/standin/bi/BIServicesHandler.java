/*
 * Stand-in for the product's BI REST services (the maker's server, not served), for the current
 * user of StandInData: GET /bi/v1/users/~/capabilities, users/~/account, me,
 * users/~/user_profile_settings[?fields=], public_profile_settings, path/<path>?fields=permissions,
 * and objects/<id>[?fields=] read from the content store.
 */
package com.norbevia.standin.bi;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;
import com.norbevia.standin.cm.ContentManagerHandler;
import com.norbevia.standin.cm.ContentStore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BIServicesHandler implements HttpHandler
{
	private static final String PREFIX = "/bi/v1/";

	private final ContentStore store;

	public BIServicesHandler(ContentStore store) {
		this.store = store;
	}

	/**
	 * Registers the content manager, the BI services, the documentation site and the entitlement
	 * service, and seeds the store with the catalog folders and the user's account object.
	 */
	public static void register(HttpServer server) {
		ContentStore store = ContentStore.get();
		store.add("/", "catalog", "catalog", "", null, new JsonObject(), true);
		store.add("/catalog", "catalogFolder", "Themes", "", null, new JsonObject(), true);
		store.add("/catalog", "catalogFolder", "Extensions", "", null, new JsonObject(), true);
		JsonObject user = StandInData.user();
		JsonObject account = user.getObject("account");
		store.add("/", "account", account.getString("id"), account.getString("tenantID"), null,
				new JsonObject().set("parameters", user.getArray("parameters")), true);
		server.createContext("/cm", new ContentManagerHandler(store));
		server.createContext(PREFIX, new BIServicesHandler(store));
		server.createContext("/support/knowledgecenter/", new DocumentationHandler());
		server.createContext("/psn/", new EntitlementHandler());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
		String query = exchange.getRequestURI().getRawQuery();
		String fields = query == null || !query.startsWith("fields=") ? null
				: URLDecoder.decode(query.substring(7), StandardCharsets.UTF_8);
		JsonObject user = StandInData.user();
		JsonObject account = user.getObject("account");
		JsonObject reply = null;
		if (path.equals("users/~/capabilities")) {
			reply = new JsonObject().set("userCapabilities", user.getArray("capabilities"));
		} else if (path.equals("users/~/account")) {
			reply = account;
		} else if (path.equals("me")) {
			List<ContentStore.Item> items = store.query("/account[@name='" + account.getString("id") + "']");
			reply = new JsonObject().set("id", items.isEmpty() ? null : items.get(0).id)
					.set("tenantID", account.getString("tenantID"));
		} else if (path.equals("users/~/user_profile_settings")) {
			reply = select(user.getObject("user_profile_settings"), fields);
		} else if (path.equals("public_profile_settings")) {
			reply = user.getObject("public_profile_settings");
		} else if (path.startsWith("path/")) {
			reply = data(new JsonObject().set("permissions", user.getArray("permissions")));
		} else if (path.startsWith("objects/")) {
			ContentStore.Item item = store.getItem(path.substring(8));
			if (item != null) {
				JsonArray properties = new JsonArray(fields == null ? new Object[] { "defaultName" } : fields.split(","));
				reply = data(ContentManagerHandler.toJson(item, properties));
			}
		}
		send(exchange, reply == null ? 404 : 200, reply == null ? "{}" : reply.toString());
	}

	private static JsonObject select(JsonObject json, String fields) {
		if (fields == null) {
			return json;
		}
		JsonObject result = new JsonObject();
		for (String field : Arrays.asList(fields.split(","))) {
			if (json.containsKey(field)) {
				result.put(field, json.get(field));
			}
		}
		return result;
	}

	private static JsonObject data(JsonObject item) {
		return new JsonObject().set("data", new JsonArray(new Object[] { item }));
	}

	static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html" : "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
