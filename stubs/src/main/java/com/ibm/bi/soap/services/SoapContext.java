/*
 * Stand-in for the maker's BI bus context (not served): what a message carries from the user's
 * request. The user's cookies and language go along as HTTP headers; the header part of the
 * message names the user's locale. Subclasses make trusted contexts with no user.
 */
package com.ibm.bi.soap.services;

import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import com.ibm.bi.json.JsonObject;

public class SoapContext
{
	protected final HttpServletRequest request;
	protected final Map<String, String> requestHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	protected final JsonObject header = new JsonObject();

	public SoapContext(HttpServletRequest request) {
		this.request = request;
		prePopulateRequestHeaders(request);
		setRequestContext();
	}

	/** Answers the message to send; a trusted context stamps it. */
	public byte[] setMessageTrust(byte[] message) {
		return message;
	}

	protected void setRequestContext() {
		if (request != null && request.getLocale() != null) {
			header.put("locale", request.getLocale().toLanguageTag());
		}
	}

	protected void prePopulateRequestHeaders(HttpServletRequest request) {
		for (String name : new String[] { "Cookie", "Accept-Language", "Authorization" }) {
			String value = request == null ? null : request.getHeader(name);
			if (value != null) {
				requestHeaders.put(name, value);
			}
		}
	}

	public Map<String, String> getRequestHeaders() {
		return requestHeaders;
	}

	public Object getSoapHeader() {
		return header;
	}
}
