/*
 * Accepts only file names that start with msg and end in .properties, such as msg_fr.properties;
 * getLanguages uses the shared instance to list a bundle's message files.
 */
package com.ibm.ba.vis.vgs.gallery.fs;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MsgPropertiesFilter implements FilenameFilter {
	private static final Pattern MSG_PATTERN = Pattern.compile("^msg.*[.]properties$");
	static final MsgPropertiesFilter INSTANCE = new MsgPropertiesFilter();
	
	private MsgPropertiesFilter() {
	}

	@Override
	public boolean accept(File dir, String name) {
		Matcher nameMatcher = MSG_PATTERN.matcher(name);
		return nameMatcher.matches();
	}
}
