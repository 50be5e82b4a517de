package com.ibm.ba.glass.exception;

import java.io.IOException;

/**
 * Exception indicating that the client is not authorized.
 * 
 */
public class NotAuthorizedException extends IOException {

	/**
	 * Generated serial version ID
	 */
	private static final long serialVersionUID = 1644518004757089675L;

	/**
	 * HTTP status code to be returned by the rest endpoint if the user is not authorized
	 */
	public static final int HTTP_STATUS_CODE = 441;

	/**
	 * GlassExceptionMapper has no branch for this type and answers it with 500, not
	 * HTTP_STATUS_CODE.
	 */
	public NotAuthorizedException(Throwable cause) {
		super(cause);
	}
}
