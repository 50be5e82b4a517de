/*
 * Looks up the media type for a file extension given without its dot, in any case, from a fixed
 * table.
 */
package com.ibm.ba.vis.vgs.bundle;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Media types of the file extensions a bundle holds.
 */
public class MimeMap {

	/**
	 * Filled only by the static block below and never changed afterwards.
	 */
	private static final Map<String, String> TYPES = new HashMap<String, String>();

	static {
		TYPES.put("zip", "application/zip");
		TYPES.put("json", "application/json");
		TYPES.put("xml", "application/xml");
		TYPES.put("js", "application/javascript");
		TYPES.put("css", "text/css");
		TYPES.put("html", "text/html");
		TYPES.put("txt", "text/plain");
		TYPES.put("png", "image/png");
		TYPES.put("gif", "image/gif");
		TYPES.put("jpg", "image/jpeg");
		TYPES.put("jpeg", "image/jpeg");
		TYPES.put("svg", "image/svg+xml");
	}

	private MimeMap() {
	}

	/**
	 * An unknown or missing extension gives "application/octet-stream".
	 */
	public static String get(String extension) {
		// Lower-casing with Locale.ENGLISH keeps the lookup the same under any default locale, so
		// "PNG" and "Jpg" give image/png and image/jpeg; ".png", with its dot, matches nothing.
		String type = extension == null ? null : TYPES.get(extension.toLowerCase(Locale.ENGLISH));
		return type == null ? "application/octet-stream" : type;
	}
}
