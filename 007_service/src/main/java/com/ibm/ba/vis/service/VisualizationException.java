/*
 * Unchecked error for invalid input and wrapped failures. The cause form appends the cause's
 * message, so "Load failed" with cause "timeout" reads "Load failed: timeout".
 */
package com.ibm.ba.vis.service;

public class VisualizationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public VisualizationException(String message, Throwable cause) {
		super(message + ": " + cause.getMessage(), cause);
	}

	public VisualizationException(String message) {
		super(message);
	}

}
