/*
 * Stand-in for the maker's BI REST client (not served): hands out clients that call the BI
 * server with the user's cookies and headers, through the JDK HTTP client. Relative URLs go to
 * the BI server (-Dbi.url, default http://127.0.0.1:9300); absolute URLs keep their path and query
 * but every host is pointed at -Dbi.rest.hosts (default the BI server), so no call leaves this
 * machine.
 */
package com.ibm.bi.rest;

import java.net.http.HttpClient;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

public class RESTClientFactory
{
	/** Headers the JDK client sets itself or refuses, and the ones that describe the request body. */
	private static final Set<String> NOT_FORWARDED = new HashSet<>(Arrays.asList("host", "connection",
			"content-length", "content-type", "accept-encoding", "transfer-encoding", "expect", "upgrade", "date",
			"from", "via", "warning", "keep-alive", "te", "trailer"));

	private static final RESTClientFactory INSTANCE = new RESTClientFactory();

	private HttpClient httpClient;

	public static RESTClientFactory getInstance() {
		return INSTANCE;
	}

	public synchronized void startup() {
		if (httpClient == null) {
			httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
		}
	}

	public synchronized void shutdown() {
		httpClient = null;
	}

	public RESTClient getClient(HttpServletRequest request) {
		Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		if (request != null) {
			for (String name : Collections.list(request.getHeaderNames())) {
				if (!NOT_FORWARDED.contains(name.toLowerCase())) {
					headers.put(name, String.join(name.equalsIgnoreCase("cookie") ? "; " : ", ",
							Collections.list(request.getHeaders(name))));
				}
			}
		}
		return new RESTClient(getHttpClient(), headers);
	}

	private synchronized HttpClient getHttpClient() {
		startup();
		return httpClient;
	}
}
