/*
 * Stand-in for the product's content manager REST object services and its repository service (the
 * maker's server, not served), over the content store: GET <context>{storeID}/data and the
 * repository's <context>{storeID}/content answer the object's data (application/zip) with an ETag
 * of its id and version, or 304 when If-None-Match holds that ETag; GET <context>{storeID}/permissions
 * answers the current user's permissions (StandInData) as a JSON array. Unknown objects, objects
 * without data and other paths answer 404.
 */
package com.norbevia.standin.cm;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import com.norbevia.standin.bi.StandInData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class ObjectRestHandler implements HttpHandler
{
	private final ContentStore store;

	public ObjectRestHandler(ContentStore store) {
		this.store = store;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length()).split("/");
		ContentStore.Item item = store.getItem(path[0]);
		byte[] body = null;
		int status = 404;
		if (item != null && path.length == 2 && path[1].equals("permissions")) {
			body = StandInData.user().getArray("permissions").toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			status = 200;
		} else if (item != null && item.data != null && path.length == 2 && path[1].matches("data|content")) {
			String eTag = item.id + "-" + item.version;
			exchange.getResponseHeaders().set("ETag", eTag);
			if (eTag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
				status = 304;
			} else {
				body = item.data;
				exchange.getResponseHeaders().set("Content-Type", "application/zip");
				status = 200;
			}
		}
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}
}
