/*
 * Stand-in for the maker's crypto library (not served): creates crypto sessions with javax.crypto.
 * The encrypting session's AES key is the SHA-256 of the secret in the system property
 * com.ibm.bi.platform.commons.crypto.key.
 */
package com.ibm.bi.platform.commons.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

import com.ibm.bi.platform.commons.crypto.internal.session.EncryptingSession;

public final class JCAMCrypto
{
	public static final String KEY_PROPERTY = "com.ibm.bi.platform.commons.crypto.key";

	private JCAMCrypto()
	{
	}

	public static EncryptingSession createEncryptingSession() throws CAMCryptoException
	{
		String secret = System.getProperty(KEY_PROPERTY);
		if (secret == null || secret.isEmpty()) {
			throw new CAMCryptoException("No encryption key: set the system property " + KEY_PROPERTY);
		}
		try {
			byte[] key = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
			return new EncryptingSession(new SecretKeySpec(key, "AES"));
		} catch (GeneralSecurityException e) {
			throw new CAMCryptoException("Cannot derive the encryption key", e);
		}
	}
}
