package com.ibm.norbevia.rs.pogo;

import java.util.Locale;

/**
 * An HTTP header name, equal to any other spelling of it in another case. It prints in the usual
 * form, e.g. "Content-Type" for "content-type".
 */
public class HeaderName {

	private final String name;

	public HeaderName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof HeaderName && name.equalsIgnoreCase(((HeaderName) o).name);
	}

	@Override
	public int hashCode() {
		return name.toLowerCase(Locale.ENGLISH).hashCode();
	}

	@Override
	public String toString() {
		StringBuilder canonical = new StringBuilder(name.length());
		boolean start = true;
		for (char c : name.toCharArray()) {
			canonical.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
			start = c == '-';
		}
		return canonical.toString();
	}
}
