/*
 * Keeps HTTP header values in insertion order, keyed by HeaderName, and lets callers add, look up
 * and remove entries by plain string names. Each string name is wrapped in a new HeaderName before
 * the map is touched. Headers can come from a string map, from parsed Header objects, or from a
 * stream parsed by HttpParser as UTF-8.
 */
package com.ibm.norbevia.rs.pogo;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpParser;

/**
 * Wraps a <code>Map&lt;HeaderName,String&gt;</code> to provide ease
 * of usage based on string header-names.
 *
 */
public class HTTPHeaders extends LinkedHashMap<HeaderName,String> {
	
	private static final long serialVersionUID = -4562517273516031202L;
	
	public HTTPHeaders() {
		super();
	}
	
	public HTTPHeaders(Map<String,String> headers) {
		// Capacity equals the source size with load factor 1.0, so copying every entry never
		// triggers a rehash.
		super(headers.size(), 1.0f);
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			put(new HeaderName(entry.getKey()), entry.getValue());
		}
	}
	
	public HTTPHeaders(InputStream is) throws HttpException, IOException {
		// Consumes the header lines from the stream, leaving it positioned after the header block.
		Header[] headers = HttpParser.parseHeaders(is, "UTF-8");
		putAll(headers);
	}
	
	public void putAll(HTTPHeaders headers) {
		super.putAll(headers);
	}
	
	public void putAll(Header[] headers) {
		for (Header header : headers) {
			// Entries are put in array order, so when two names give equal HeaderName keys, the
			// later value replaces the earlier one.
			put(new HeaderName(header.getName()), header.getValue());
		}
	}

	/**
	 * String overloads match by HeaderName equality, not by the raw string.
	 */
	public boolean containsKey(String key) {
		return containsKey(new HeaderName(key));
	}

	public String get(String headerName) {
		return get(new HeaderName(headerName));
	}

	public String remove(String headerName) {
		return remove(new HeaderName(headerName));
	}
	
	public String put(String name, String value) {
		return put(new HeaderName(name), value);
	}
}
