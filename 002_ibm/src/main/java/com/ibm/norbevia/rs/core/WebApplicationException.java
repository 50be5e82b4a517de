/*
 * Unchecked exception carrying the Status to report for a failure; LogUtils picks a log level from
 * that status's code. The Throwable constructor reads the cause's message, so the cause must not
 * be null.
 */
package com.ibm.norbevia.rs.core;

import java.util.Locale;

public class WebApplicationException extends RuntimeException {

	private static final long serialVersionUID = -8916348934547494749L;

	private final Status status;

	public WebApplicationException(Throwable t, Status status) {
		super(t.getMessage(), t);
		this.status = status;
	}

	public WebApplicationException(String msg, Status status) {
		super(msg);
		this.status = status;
	}

	public WebApplicationException(Status status) {
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}

	/**
	 * Ignores the locale and returns the same text as getLocalizedMessage().
	 */
	public String getLocalizedMessage(Locale locale) {
		return super.getLocalizedMessage();
	}

}
