/*
 * Stand-in for the maker's BI bus client (not served): sends JSON messages for the content
 * manager through a transport, with the context's header, headers and trust stamp, and answers the
 * parsed reply. A reply with a "fault" throws.
 */
package com.ibm.bi.soap.services;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import com.ibm.bi.json.JsonObject;
import com.ibm.bi.json.JsonParser;

public class BiBus
{
	public final ContentManager contentManager = new ContentManager(this);

	private final SoapTransport transport;
	private final SoapContext context;
	private final String baseURL;

	public BiBus(SoapTransport transport, SoapContext context, String baseURL) {
		this.transport = transport;
		this.context = context;
		this.baseURL = baseURL;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public JsonObject call(JsonObject message) throws IOException {
		message.put("header", context.getSoapHeader());
		byte[] bytes = context.setMessageTrust(message.toString().getBytes(StandardCharsets.UTF_8));
		byte[] reply = transport.send(bytes, context.getRequestHeaders());
		JsonObject json = (JsonObject) new JsonParser().parse(
				new InputStreamReader(new ByteArrayInputStream(reply), StandardCharsets.UTF_8));
		if (json.get("fault") != null) {
			throw new IOException("Content manager fault: " + json.getString("fault"));
		}
		return json;
	}
}
