/*
 * Stand-in for the maker's access manager crypto (not served): makes trusted request sessions
 * for a named service.
 */
package com.norbevia.accman.jcam.crypto;

public class CAMFactory
{
	private final String name;

	public CAMFactory(String name) {
		this.name = name;
	}

	public TrustedRequestSession createTrustedSession() throws CAMCryptoException {
		return new TrustedRequestSession(name);
	}
}
