/*
 * Fallback serializer that turns any entity into the UTF-8 bytes of String.valueOf, so a null
 * entity becomes the text "null".
 */
package com.ibm.norbevia.rs.core;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.commons.io.Charsets;

/**
 * @param <T>
 *            The response entity type.
 */
class DefaultResponseContentFactory<T> implements ResponseContentFactory<T> {

	DefaultResponseContentFactory() {
	}

	@Override
	public ResponseContent create(T entity) {
		byte[] responseBytes = String.valueOf(entity).getBytes(Charsets.UTF_8);
		InputStream contentStream = new ByteArrayInputStream(responseBytes);
		// The length is a byte count, not a character count: "é" reports 2.
		return new BaseResponseContent(contentStream, responseBytes.length);
	}

	public static <T> ResponseContentFactory<T> getInstance(Class<T> responseEntityClass) {
		// Each call returns a new factory instance.
		return new DefaultResponseContentFactory<>();
	}
}
