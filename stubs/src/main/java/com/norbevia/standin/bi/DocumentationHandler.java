/*
 * Stand-in for the documentation site the product links to (outside, not to be called from
 * here): GET /support/knowledgecenter/<language>/.../<page> answers a small page for the pages
 * StandInData lists under "documentation", in any language, and 404 for others.
 */
package com.norbevia.standin.bi;

import java.io.IOException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class DocumentationHandler implements HttpHandler
{
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String page = path.substring(path.lastIndexOf('/') + 1);
		boolean known = StandInData.load().getArray("documentation").contains(page);
		BIServicesHandler.send(exchange, known ? 200 : 404, "<html><body>" + (known ? page : "Not found") + "</body></html>");
	}
}
