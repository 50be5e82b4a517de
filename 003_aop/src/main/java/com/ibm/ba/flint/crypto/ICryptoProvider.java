package com.ibm.ba.flint.crypto;

import java.io.IOException;
import java.io.Serializable;

/**
 * Encrypts and decrypts whole byte arrays, for example Parquet pages. Implementations have a
 * no-argument constructor, so they can be named by class in a configuration.
 */
public interface ICryptoProvider extends Serializable {

    /**
     * @param toEncrypt
     *        the plain bytes
     * @return the encrypted bytes
     * @throws IOException
     *         if encryption fails
     */
    byte[] encryptBytes(byte[] toEncrypt) throws IOException;

    /**
     * @param toDecrypt
     *        bytes from {@link #encryptBytes(byte[])}
     * @return the plain bytes
     * @throws IOException
     *         if decryption fails
     */
    byte[] decryptBytes(byte[] toDecrypt) throws IOException;
}
