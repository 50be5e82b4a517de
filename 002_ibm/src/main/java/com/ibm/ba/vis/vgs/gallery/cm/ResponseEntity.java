/*
 * Abstracts an HTTP response: body, headers, status, a not-modified check and release; ETAG_HEADER
 * names the entity-tag header.
 */
package com.ibm.ba.vis.vgs.gallery.cm;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

interface ResponseEntity {
	static final String ETAG_HEADER = "ETag";

	InputStream getBodyStream() throws IOException;

	Map<String, String> getResponseHeaders();

	String getHeaderValue(String headerName);

	int getStatusCode();

	boolean isModified();

	void release();
}
