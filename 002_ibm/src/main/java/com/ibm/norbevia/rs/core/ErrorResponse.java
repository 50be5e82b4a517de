/*
 * An error response whose status comes from a WebApplicationException. Its plain-text body is the
 * exception's message localized for the stored locale, built each time getEntity is called.
 */
package com.ibm.norbevia.rs.core;

import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * {@link Response} error implementation
 *
 */
class ErrorResponse extends BaseResponse<String> {

	/**
	 * Read once at class load. Boolean.valueOf accepts "true" in any case, and anything else
	 * leaves stack traces out of error bodies.
	 */
	private static final boolean SHOW_STACK_TRACE = Boolean.valueOf(
			System.getProperty("com.ibm.norbevia.rs.stacktraceInErrorBody", "false"));

	private final WebApplicationException wae;

	private final Locale locale;

	ErrorResponse(WebApplicationException wae, Locale locale) {
		// Passing "" makes BaseResponse record String as the entity class, which picks the
		// serializer. The map is sized for the single Content-Type header added below.
		super("", wae.getStatus(), new HashMap<String, String>(1, 1));
		this.wae = wae;
		this.locale = locale;

		getHeaders().put("Content-Type", "text/plain;charset=utf-8");
	}

	@Override
	public String getEntity() {
		String msg = wae.getLocalizedMessage(locale);
		StringBuilder sb = new StringBuilder();
		if (StringUtils.isNotEmpty(msg)) {
			sb.append(msg);
		}

		// The trace follows the message after a CRLF; with an empty message the body starts with
		// that line break.
		if (SHOW_STACK_TRACE) {
			sb.append("\r\n");
			sb.append(ExceptionUtils.getFullStackTrace(wae));
		}

		return sb.toString();
	}
}
