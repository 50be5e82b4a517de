/*
 * Stand-in for the maker's dispatcher utilities (not served).
 */
package com.norbevia.pogo.util;

import java.util.UUID;

public class StringUtils
{
	/**
	 * A value unique to this call, e.g. for a MIME boundary.
	 */
	public static String getUniqueValue() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static boolean isNotEmpty(String value) {
		return value != null && value.length() > 0;
	}
}
