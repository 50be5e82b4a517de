/*
 * Gives request handlers one view of an HTTP request: URI and URL, request type, query parameters,
 * cookies, headers, body stream, locale, timezone ID and the servlet request itself. writeResponse
 * takes a Response together with the ResponseContent made from its entity.
 */
package com.ibm.norbevia.rs.core;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public interface RequestContext {

	URI getRequestURI();

	URL getRequestURL();

	RequestType getRequestType();

	String getScriptName();

	Map<String, String> getQueryParameters();

	List<Cookie> getCookies();

	Cookie getCookie(String key);

	Map<String, String> getRequestHeaders();

	String getHeader(String key);

	void writeResponse(Response<?> response, ResponseContent responseContent);

	InputStream getRequestBodyStream();

	Locale getLocale();

	String getTimezoneID();

	HttpServletRequest getRequest();
}
