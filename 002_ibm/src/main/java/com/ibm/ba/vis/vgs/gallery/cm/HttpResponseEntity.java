/*
 * Adapts an executed commons-httpclient HttpMethod to ResponseEntity. Body, headers and status are
 * read straight from the method, and release hands its connection back.
 */
package com.ibm.ba.vis.vgs.gallery.cm;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;

class HttpResponseEntity implements ResponseEntity {
	private final HttpMethod httpMethod;

	HttpResponseEntity(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	@Override
	public InputStream getBodyStream() throws IOException {
		return httpMethod.getResponseBodyAsStream();
	}

	@Override
	public Map<String, String> getResponseHeaders() {
		Header[] headers = httpMethod.getResponseHeaders();
		// The map is sized to the header count with load factor 1.0, so it never resizes; a
		// repeated header name keeps only its last value.
		Map<String, String> headersMap = new HashMap<String, String>(headers.length, 1.0f);
		for (Header header : headers) {
			headersMap.put(header.getName(), header.getValue());
		}
		return headersMap;
	}

	@Override
	public String getHeaderValue(String headerName) {
		Header header = httpMethod.getResponseHeader(headerName);
		if (header != null) {
			return header.getValue();
		}
		return null;

	}

	@Override
	public int getStatusCode() {
		return httpMethod.getStatusCode();
	}

	@Override
	public boolean isModified() {
		// Any status except 304 counts as modified, including error statuses.
		return getStatusCode() != HttpStatus.SC_NOT_MODIFIED;
	}

	@Override
	public void release() {
		// Accepts a null method and swallows any exception from releaseConnection, so release
		// never throws.
		if (httpMethod != null) {
			try {
				httpMethod.releaseConnection();
			} catch (Exception ignore) {}
		}

	}

}
