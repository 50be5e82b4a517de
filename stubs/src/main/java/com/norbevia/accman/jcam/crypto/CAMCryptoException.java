/*
 * Stand-in for the maker's access manager crypto (not served): a failure of a crypto operation.
 */
package com.norbevia.accman.jcam.crypto;

public class CAMCryptoException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CAMCryptoException(String message) {
		super(message);
	}

	public CAMCryptoException(String message, Throwable cause) {
		super(message, cause);
	}
}
