/*
 * Stand-in for the maker's BI platform crypto (not served): a failure of a crypto operation.
 */
package com.ibm.bi.platform.commons.crypto;

public class CAMCryptoException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CAMCryptoException(String message, Throwable cause) {
		super(message, cause);
	}
}
