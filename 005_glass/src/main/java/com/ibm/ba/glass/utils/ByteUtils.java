/*
 * Reads an input stream to its end into a byte array, copying it in 1024-byte chunks. A null
 * stream or a read failure yields an empty array, and the read error is logged rather than thrown.
 */
package com.ibm.ba.glass.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.LoggerFactory;

public class ByteUtils {

    private static final org.slf4j.Logger LOGGER = LoggerFactory.getLogger(ByteUtils.class);

    public byte[] getByteArray(InputStream is) {
        byte[] byteArray = new byte[0];
        if (is != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf, 0, buf.length)) != -1) {
                    bos.write(buf, 0, len);
                }
                bos.flush();
                byteArray = bos.toByteArray();

            } catch (IOException e) {
                LOGGER.error("Error getting bytes from input stream.", e);
            } finally {
                try {
                    bos.close();
                    // The caller's stream is closed here on every path, success included, so it
                    // cannot be read again after this call.
                    is.close();
                } catch (IOException e) {
                    LOGGER.error("Error closing streams.", e);
                }
            }
        }
        return byteArray;
    }

}
