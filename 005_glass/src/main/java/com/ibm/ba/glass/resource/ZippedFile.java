/*
 * Holds one archive entry as a name plus its buffered bytes. Ordering, equality and hashing all
 * use the name only, so two entries with the same name are treated as the same file. The path
 * helpers accept both forward slashes and backslashes as separators.
 */
package com.ibm.ba.glass.resource;

import java.io.ByteArrayOutputStream;

/**
 * Representation of a file inside a zip archive
 *
 *
 */

public class ZippedFile extends BaseCustomizationResource implements Comparable<ZippedFile>, CustomizationResource {
	private String name;
	private ByteArrayOutputStream os;

	public ZippedFile(String name, ByteArrayOutputStream stream) {
		this.name = name;
		this.os = stream;
	}

	@Override
	public String getName() {
		return name;
	}

	public ByteArrayOutputStream getData() {
		return os;
	}

	@Override
	public int compareTo(ZippedFile zippedFile) {
		return getName().compareTo(zippedFile.getName());
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof ZippedFile) {
			return getName().equals(((ZippedFile) obj).getName());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	public String getParentFolder() {
		// Cuts at whichever separator comes last: "a/b\\c.txt" gives "a/b", "x.txt" gives "" and
		// "/x" also gives "".
		int winSeparatorIndex = name.lastIndexOf("\\");
		int linuxSeperatorIndex = name.lastIndexOf("/");
		int lastIndex = winSeparatorIndex > linuxSeperatorIndex ? winSeparatorIndex
				: (linuxSeperatorIndex == -1 ? 0 : linuxSeperatorIndex);
		return name.substring(0, lastIndex);
	}

	public String getRelativePath(final String parent) {
		String path = null;
		if (isChildOf(parent)) {
			// For parent "a" and name "a/b/c.txt" this leaves "/b/c.txt", and the leading
			// separator is then dropped to give "b/c.txt". An empty parent keeps the whole name,
			// and a non-child gives null.
			path = name.substring(parent.length());
			path = (path.indexOf("/") == 0 || path.indexOf("\\") == 0) ? path.substring(1) : path;
		}
		return path;
	}

	public boolean isChildOf(final String parent) {
		// Requiring a separator after the parent stops "ab/x" from counting as a child of "a".
		return parent.isEmpty() || parent.equals(name) || name.startsWith(parent + "/")
				|| name.startsWith(parent + "\\");
	}
}
