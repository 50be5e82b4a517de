/*
 * Stand-in for the maker's sign-in cookies (not served): a cam_passport value is the passport id,
 * URL-encoded and optionally quoted.
 */
package com.norbevia.ccl4j.bibus;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class CAMCookieFactory
{
	public static CAMCookie createCAMCookie(String cookieValue) {
		String value = cookieValue.trim();
		if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
			value = value.substring(1, value.length() - 1);
		}
		return new CAMCookie(URLDecoder.decode(value, StandardCharsets.UTF_8));
	}
}
