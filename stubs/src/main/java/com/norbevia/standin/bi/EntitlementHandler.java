/*
 * Stand-in for the subscription and entitlement service (outside, not to be called from here):
 * GET /psn/v1/entitled_tenants/<tenant>/entitled_users/<user> with Basic authorization answers
 * the current user's entitlements of StandInData when tenant and user are the user's (the
 * account's tenantID and its psNextUserId parameter), 404 otherwise, 401 without authorization.
 */
package com.norbevia.standin.bi;

import java.io.IOException;

import com.ibm.bi.json.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class EntitlementHandler implements HttpHandler
{
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization == null || !authorization.startsWith("Basic ")) {
			BIServicesHandler.send(exchange, 401, "{}");
			return;
		}
		JsonObject user = StandInData.user();
		String psnUser = null;
		for (Object parameter : user.getArray("parameters")) {
			if ("psNextUserId".equals(((JsonObject) parameter).getString("name"))) {
				psnUser = ((JsonObject) parameter).getArray("value").getObject(0).getString("use");
			}
		}
		String expected = "/psn/v1/entitled_tenants/" + user.getObject("account").getString("tenantID")
				+ "/entitled_users/" + psnUser;
		boolean known = exchange.getRequestURI().getPath().equals(expected);
		BIServicesHandler.send(exchange, known ? 200 : 404, known ? user.getObject("entitlements").toString() : "{}");
	}
}
