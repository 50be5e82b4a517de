/*
 * Stand-in for the maker's crypto library (not served): AES/GCM encryption; each result is a
 * fresh 12-byte IV followed by the ciphertext and its tag.
 */
package com.ibm.bi.platform.commons.crypto.internal.session;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import com.ibm.bi.platform.commons.crypto.CAMCryptoException;

public class EncryptingSession
{
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_BYTES = 12;
	private static final int TAG_BITS = 128;
	private static final SecureRandom RANDOM = new SecureRandom();

	private final SecretKey key;

	public EncryptingSession(SecretKey key)
	{
		this.key = key;
	}

	public byte[] encryptData(byte[] data) throws CAMCryptoException
	{
		byte[] iv = new byte[IV_BYTES];
		RANDOM.nextBytes(iv);
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
			byte[] out = Arrays.copyOf(iv, IV_BYTES + cipher.getOutputSize(data.length));
			cipher.doFinal(data, 0, data.length, out, IV_BYTES);
			return out;
		} catch (GeneralSecurityException e) {
			throw new CAMCryptoException("Encryption failed", e);
		}
	}

	public byte[] decryptData(byte[] data) throws CAMCryptoException
	{
		if (data.length < IV_BYTES) {
			throw new CAMCryptoException("Encrypted data too short");
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_BYTES));
			return cipher.doFinal(data, IV_BYTES, data.length - IV_BYTES);
		} catch (GeneralSecurityException e) {
			throw new CAMCryptoException("Decryption failed", e);
		}
	}
}
