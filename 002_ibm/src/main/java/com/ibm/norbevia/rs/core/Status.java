/*
 * Pairs each HTTP status this code answers with its numeric code and reason phrase, both fixed by
 * the constructor. For example, NOT_FOUND gives 404 and "Not Found".
 */
package com.ibm.norbevia.rs.core;

/**
 * HTTP status codes of responses, with their reason phrases.
 */
public enum Status {
	OK(200, "OK"),
	CREATED(201, "Created"),
	FOUND(302, "Found"),
	NOT_MODIFIED(304, "Not Modified"),
	BAD_REQUEST(400, "Bad Request"),
	UNAUTHORIZED(401, "Unauthorized"),
	FORBIDDEN(403, "Forbidden"),
	NOT_FOUND(404, "Not Found"),
	NOT_ACCEPTABLE(406, "Not Acceptable"),
	CONFLICT(409, "Conflict"),
	INTERNAL_SERVER_ERROR(500, "Internal Server Error"),
	NOT_IMPLEMENTED(501, "Not Implemented");

	private final int code;
	private final String reason;

	Status(int code, String reason) {
		this.code = code;
		this.reason = reason;
	}

	public int getStatusCode() {
		return code;
	}

	public String getReasonPhrase() {
		return reason;
	}
}
