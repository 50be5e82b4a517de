/*
 * Stand-in for the maker's access manager crypto (not served): stamps a message as sent by a
 * trusted service. The stamp is one line in front of the message, "TRUST <name> <signature>", the
 * signature an HMAC-SHA256 of the message keyed with -Dbi.trust.key (default the service name).
 */
package com.norbevia.accman.jcam.crypto;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TrustedRequestSession
{
	private final String name;

	TrustedRequestSession(String name) {
		this.name = name;
	}

	public byte[] setMessageTrust(String serviceName, byte[] message) throws CAMCryptoException {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			String key = System.getProperty("bi.trust.key", name);
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			String stamp = "TRUST " + serviceName + " " + Base64.getEncoder().encodeToString(mac.doFinal(message)) + "\n";
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.writeBytes(stamp.getBytes(StandardCharsets.UTF_8));
			out.writeBytes(message);
			return out.toByteArray();
		} catch (GeneralSecurityException e) {
			throw new CAMCryptoException("Unable to stamp the message", e);
		}
	}
}
