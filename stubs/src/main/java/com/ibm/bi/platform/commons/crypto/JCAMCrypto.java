/*
 * Stand-in for the maker's crypto library (not served): creates crypto sessions with javax.crypto.
 * The encrypting session's AES key is the SHA-256 of the secret in the system property
 * com.ibm.bi.platform.commons.crypto.key. The HMAC key (HmacSHA256) is made once per process, or
 * read in Base64 from -Dbi.hmac.key so several processes can share it.
 */
package com.ibm.bi.platform.commons.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import com.ibm.bi.platform.commons.crypto.internal.session.EncryptingSession;
import com.ibm.bi.platform.commons.crypto.internal.session.HMACSession;

public final class JCAMCrypto
{
	public static final String KEY_PROPERTY = "com.ibm.bi.platform.commons.crypto.key";

	static final String ALGORITHM = "HmacSHA256";

	private static SecretKey key;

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

	public static HMACSession createHMACSession() throws CAMCryptoException {
		return new HMACSession(getKey());
	}

	private static synchronized SecretKey getKey() throws CAMCryptoException {
		if (key == null) {
			String configured = System.getProperty("bi.hmac.key");
			try {
				key = configured != null ? new SecretKeySpec(Base64.getDecoder().decode(configured), ALGORITHM)
						: KeyGenerator.getInstance(ALGORITHM).generateKey();
			} catch (GeneralSecurityException | IllegalArgumentException e) {
				throw new CAMCryptoException("Unable to create the HMAC key", e);
			}
		}
		return key;
	}
}
