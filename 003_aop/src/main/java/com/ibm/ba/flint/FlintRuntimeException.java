/*
 * Unchecked exception with a message and an optional cause, so callers need not declare it.
 */
package com.ibm.ba.flint;

/**
 * Unchecked failure of a flint component.
 */
public class FlintRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FlintRuntimeException(final String message) {
        super(message);
    }

    public FlintRuntimeException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
