/*
 * Describes one bundle image file and derives its metadata from the file name. load must run
 * first: it splits a name such as chart_64.png into relation type chart, size 64 and extension
 * png, and the MIME type is later looked up from that extension.
 */
package com.ibm.ba.vis.vgs.gallery.fs;

import com.ibm.ba.vis.vgs.bundle.Image;
import com.ibm.ba.vis.vgs.bundle.MimeMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Implementation of the Images class that wraps an image on the file system.
 */
public class FileSystemImage implements Image {

	private File file;
	private String name;
	private String size;
	private String type;
	private String relType;

	/**
	 * Load from a file named {relType}_{size}.{extension}, e.g. chart_64.png
	 * @param imageFile
	 */
	public void load(File imageFile) {
		this.file = imageFile;
		this.name = FilenameUtils.getName(file.getName());
		this.type = FilenameUtils.getExtension(name);
		
		String basename = FilenameUtils.getBaseName(name);
		// Underscores split the base name; a name with no underscore, like logo.png, gives relType
		// logo and a null size.
		String[] parts = StringUtils.split(basename, "_");
		this.relType = parts[0];
		this.size = parts.length > 1 ? parts[1] : null;
	}

	@Override
	public InputStream getImage() throws IOException {
		// Opens a new stream on each call, and the caller must close it.
		return FileUtils.openInputStream(file);
	}

	@Override
	public String getSize() {
		return size;
	}

	@Override
	public String getName() {
		return name;
	}


	@Override
	public String getMimeType() {
		return MimeMap.get(type);
	}

	@Override
	public String getRelType() {
		return relType;
	}
	
	@Override
	public String toString() {
	return getName();
	}
	
}
