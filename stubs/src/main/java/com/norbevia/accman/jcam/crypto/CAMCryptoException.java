/*
 * Stand-in for the maker's sign-in crypto library (not served): its failure.
 */
package com.norbevia.accman.jcam.crypto;

public class CAMCryptoException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CAMCryptoException(String message) {
		super(message);
	}
}
