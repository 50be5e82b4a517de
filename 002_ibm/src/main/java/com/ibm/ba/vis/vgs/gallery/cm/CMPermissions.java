package com.ibm.ba.vis.vgs.gallery.cm;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An enumeration of permissions on objects in CM.
 *
 */
enum CMPermissions {
	EXECUTE, READ, SETPOLICY, TRAVERSE, WRITE;

	/**
	 * Matches each quoted name after [ or a comma with at most one space, e.g. ["read", "write"];
	 * names in any other spacing are skipped.
	 */
	private final static Pattern ELEMENT_PATTERN = Pattern.compile("(?:[\\[,][ ]?[\"]([a-zA-Z]+)[\"])");
	
	static CMPermissions fromString(String value) {
		// Trimmed and upper-cased; an unknown name throws IllegalArgumentException.
		return valueOf(value.trim().toUpperCase(Locale.ROOT));
	}
	
	/**
	 * Parses a JSON array of permission names with a simple pattern, assuming a strict compact style.
	 * @param body The JSON array body to parse.
	 * @return A set of permissions.
	 */
	static Set<CMPermissions> fromJSONArray(String body) {
		Matcher matcher = ELEMENT_PATTERN.matcher(body);
		Set<CMPermissions> permissions = new HashSet<CMPermissions>(5);
		while (matcher.find()) {
			permissions.add(fromString(matcher.group(1)));
		}
		
		return permissions;
	}
}
