/*
 * Stand-in for the maker's BI platform crypto (not served): signs and verifies data with an HMAC
 * (javax.crypto). Tokens are Base64 URL-safe text.
 */
package com.ibm.bi.platform.commons.crypto.internal.session;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.SecretKey;

import com.ibm.bi.platform.commons.crypto.CAMCryptoException;

public class HMACSession
{
	private final SecretKey key;

	public HMACSession(SecretKey key) {
		this.key = key;
	}

	public String protectData(byte[] data) throws CAMCryptoException {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(mac(data));
	}

	public boolean verifyData(byte[] data, String token) throws CAMCryptoException {
		byte[] expected;
		try {
			expected = Base64.getUrlDecoder().decode(token);
		} catch (IllegalArgumentException e) {
			return false;
		}
		return MessageDigest.isEqual(mac(data), expected);
	}

	private byte[] mac(byte[] data) throws CAMCryptoException {
		try {
			Mac mac = Mac.getInstance(key.getAlgorithm());
			mac.init(key);
			return mac.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new CAMCryptoException("HMAC failed", e);
		}
	}
}
