/*
 * Stand-in for the maker's crypto library (not served): the checked failure of a crypto session.
 */
package com.ibm.bi.platform.commons.crypto;

public class CAMCryptoException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CAMCryptoException(String message)
	{
		super(message);
	}

	public CAMCryptoException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
