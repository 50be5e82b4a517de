package com.ibm.ba.vis.adapter;

/**
 * Raised by an adapter that cannot produce its output.
 */
public class AdapterException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AdapterException(String message) {
		super(message);
	}

	public AdapterException(String message, Throwable cause) {
		super(message, cause);
	}
}
