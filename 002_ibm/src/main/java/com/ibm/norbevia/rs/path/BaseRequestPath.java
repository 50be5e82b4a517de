/*
 * Immutable parsed request path: the raw URI plus its segments, split once at construction so
 * matchers can count and compare them.
 */
package com.ibm.norbevia.rs.path;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class BaseRequestPath implements RequestPath {

	private final String requestUri;
	private final List<String> pathParts;

	
	public BaseRequestPath(String requestUri) {
		this.requestUri = requestUri;
		// StringUtils.split skips empty tokens: "/users//42/" gives [users, 42]; Arrays.asList
		// gives a fixed-size list.
		pathParts = Arrays.asList(StringUtils.split(requestUri, '/'));
	}

	public String getURI() {
		return requestUri;
	}

	public List<String> getPathParts() {
		return pathParts;
	}
}
