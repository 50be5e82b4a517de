/*
 * Stand-in for the maker's BI REST client (not served): one GET at a time with the headers set on
 * it; see RESTClientFactory for where the calls go.
 */
package com.ibm.bi.rest;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;

import com.ibm.bi.json.JsonObject;
import com.ibm.bi.platform.commons.shared.BIResource;

public class RESTClient implements Closeable
{
	private final HttpClient httpClient;
	private final Map<String, String> headers;
	private int responseCode = -1;
	private String responseBody;

	RESTClient(HttpClient httpClient, Map<String, String> headers) {
		this.httpClient = httpClient;
		this.headers = headers;
	}

	public void clearRequestHeaders() {
		headers.clear();
	}

	public void accept(String mediaType) {
		setRequestHeader("Accept", mediaType);
	}

	/** A null value removes the header. */
	public void setRequestHeader(String name, String value) {
		if (value == null) {
			headers.remove(name);
		} else {
			headers.put(name, value);
		}
	}

	/**
	 * GETs the URL and answers its JSON object; a status other than 2xx throws IllegalStateException
	 * (the status stays readable through getResponseCode), a failed connection IOException.
	 */
	public JsonObject getResource(String url, String mediaType) throws IOException {
		accept(mediaType);
		int status = getResource(url);
		if (status < 200 || status > 299) {
			throw new IllegalStateException("GET " + url + " answered " + status);
		}
		return getResponseAsJsonObject();
	}

	/** GETs the URL and answers the status; the body is kept for getResponseAsJsonObject. */
	public int getResource(String url) throws IOException {
		HttpRequest.Builder request = HttpRequest.newBuilder(resolve(url)).timeout(Duration.ofSeconds(30)).GET();
		headers.forEach(request::header);
		try {
			HttpResponse<String> response = httpClient.send(request.build(), HttpResponse.BodyHandlers.ofString());
			responseCode = response.statusCode();
			responseBody = response.body();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
		return responseCode;
	}

	public JsonObject getResponseAsJsonObject() throws IOException {
		return responseBody == null || responseBody.trim().isEmpty() ? new JsonObject()
				: JsonObject.parseString(responseBody, true);
	}

	public int getResponseCode() {
		return responseCode;
	}

	@Override
	public void close() throws IOException {
		responseBody = null;
	}

	static URI resolve(String url) {
		URI uri = URI.create(url);
		if (!uri.isAbsolute()) {
			return URI.create(BIResource.serverURL() + url);
		}
		String target = System.getProperty("bi.rest.hosts", BIResource.serverURL());
		return URI.create(target + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
	}
}
