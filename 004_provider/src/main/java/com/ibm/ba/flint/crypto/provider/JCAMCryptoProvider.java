/*
 * Encrypts and decrypts byte arrays through JCAMCrypto, opening a new session on every call so no
 * state is kept between calls, and rethrowing CAMCryptoException as IOException.
 */
package com.ibm.ba.flint.crypto.provider;

import com.ibm.ba.flint.crypto.ICryptoProvider;
import com.ibm.bi.platform.commons.crypto.CAMCryptoException;
import com.ibm.bi.platform.commons.crypto.JCAMCrypto;

import java.io.IOException;

/**
 * A crypto provider that uses JCAMCrypto.
 * 
 */
public final class JCAMCryptoProvider implements ICryptoProvider {

	private static final long serialVersionUID = 1L;

	public JCAMCryptoProvider() {

	}

	@Override
	public byte[] encryptBytes(byte[] toEncrypt) throws IOException {
		try {
			return JCAMCrypto.createEncryptingSession().encryptData(toEncrypt);
		} catch (CAMCryptoException e) {
			// The original exception is kept as the cause, so callers handle only IOException.
			throw new IOException(e);
		}
	}

	@Override
	public byte[] decryptBytes(byte[] toDecrypt) throws IOException {
		try {
			// Decryption gets its session from the same factory as encryption.
			return JCAMCrypto.createEncryptingSession().decryptData(toDecrypt);
		} catch (CAMCryptoException e) {
			throw new IOException(e);
		}
	}

}
