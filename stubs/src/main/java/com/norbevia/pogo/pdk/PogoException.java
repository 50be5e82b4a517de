/*
 * Stand-in for the maker's request dispatcher (not served): a handler's failure.
 */
package com.norbevia.pogo.pdk;

public class PogoException extends Exception
{
	private static final long serialVersionUID = 1L;

	public PogoException(String message, Throwable cause) {
		super(message, cause);
	}
}
