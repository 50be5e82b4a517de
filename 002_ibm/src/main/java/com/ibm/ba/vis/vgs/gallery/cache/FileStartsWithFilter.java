package com.ibm.ba.vis.vgs.gallery.cache;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files whose names start with a prefix, e.g. the cached versions of one bundle.
 */
public class FileStartsWithFilter implements FileFilter {

	private final String prefix;

	public FileStartsWithFilter(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public boolean accept(File file) {
		return file.getName().startsWith(prefix);
	}
}
