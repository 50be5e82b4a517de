/*
 * Stand-in for the maker's BI platform crypto (not served): hands out HMAC sessions. The key is
 * made once per process with javax.crypto (HmacSHA256), or read in Base64 from -Dbi.hmac.key so
 * several processes can share it.
 */
package com.ibm.bi.platform.commons.crypto;

import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import com.ibm.bi.platform.commons.crypto.internal.session.HMACSession;

public class JCAMCrypto
{
	static final String ALGORITHM = "HmacSHA256";

	private static SecretKey key;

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
