/*
 * Unzips archives into a folder, and zips a file or a folder tree into an archive, using
 * java.util.zip and Commons IO. Extraction walks the entries in order, creating folders for
 * directory entries and writing each file entry. Entries whose name contains "../" or "..\", or
 * whose resolved path falls outside the destination, are skipped without error. Compression places
 * a folder's children at the archive root and recurses with a growing path prefix.
 */
package com.ibm.ba.vis.vgs.gallery.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public final class CompressionUtil {

	private static final String DEFAULT_BASE_PATH = "";
	private static final String PATH_SEPARATOR = "/";
	
	private static final Pattern RELATIVE_PATH_PATTERN = Pattern.compile("[.][.][/\\\\]");
	
	private CompressionUtil(){};
	
	public static void uncompress(File src, File destDir) throws IOException
	{
		if (!destDir.exists()) {
			// mkdir creates one level only, so the parent of destDir must already exist.
			destDir.mkdir();
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(src);
			ZipInputStream zis = new ZipInputStream(fis);
			uncompress(zis, destDir);
		} finally {
			IOUtils.closeQuietly(fis);
		}
	}
	
	/**
	 * Consumes the given stream to its end and closes it, which also closes any stream it wraps.
	 */
	public static void uncompress(ZipInputStream zis, File destDir) throws IOException
	{
		try {
			ZipEntry entry = zis.getNextEntry();
			while (entry != null) {
				if (entry.isDirectory()) {
					createDirectory(destDir, entry);
				} else {
					decompressFileEntry(zis, destDir, entry);
				}
				entry = zis.getNextEntry();
			}
		} finally {
			IOUtils.closeQuietly(zis);
		}
	}
	
	private static void createDirectory(File destDir, ZipEntry entry )
	{
		String entryName = entry.getName();
		if (isValidEntryName(entryName)) {
			File entryFile = new File(destDir, entryName);
			// Second guard: the entry's normalized absolute path must lie under destDir's,
			// otherwise the entry is ignored.
			if (isInsideFolder(destDir, entryFile)) {
				entryFile.mkdirs();
			}
		}
	}
	
	private static void decompressFileEntry(ZipInputStream zis, File destDir, ZipEntry entry) throws IOException
	{
		String entryName = entry.getName();
		if (isValidEntryName(entryName)) {
			File entryFile = new File(destDir, entryName);
			if (!isInsideFolder(destDir, entryFile)) {
				return;
			}
			// touch creates the empty file and its missing parent folders, so file entries extract
			// even when no directory entry comes before them.
			FileUtils.touch(entryFile);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(entryFile);
				// ZipInputStream signals end of stream at the end of the current entry, so the
				// copy cannot run into the next entry's bytes.
				IOUtils.copyLarge(zis, fos, 0, entry.getSize());
			} finally {
				IOUtils.closeQuietly(fos);
			}
		}
	}
	
	private static boolean isValidEntryName(String entryName) {
		Matcher relativePathMatcher = RELATIVE_PATH_PATTERN.matcher(entryName);
		// Example: "img/a.png" passes, while "x/../y" and "..\y" are rejected.
		return !relativePathMatcher.find();
	}
	
	private static boolean isInsideFolder(File folder, File file) {
		Path base = folder.getAbsoluteFile().toPath().normalize();
		return file.getAbsoluteFile().toPath().normalize().startsWith(base);
	}
	
	public static void compress(File source, File destination) throws IOException 
	{
		ZipOutputStream zipStream = null;
		try {
			zipStream = new ZipOutputStream( new FileOutputStream(destination) );
			if (source.isDirectory()) {
				File[] contents = source.listFiles();
				// Children are added with an empty prefix, so the source folder's own name is left
				// out: folder "b" holding "x.txt" and "sub/y.txt" yields the entries "x.txt",
				// "sub/" and "sub/y.txt".
				addContent( DEFAULT_BASE_PATH, zipStream, contents);	
			} else {
				addFileEntry( DEFAULT_BASE_PATH, zipStream, source );
			}
		} finally {	
			IOUtils.closeQuietly(zipStream);
		}
	}
	
	private static void addContent(String basePath, ZipOutputStream zipStream, File[] contents) throws IOException 
	{
		// listFiles returns null for an unreadable folder, which then adds nothing.
		if (contents != null) {
			for (File file : contents) {			
				if (file.isDirectory()) {
					addDirectoryEntry( basePath, zipStream, file);			
				} else {
					addFileEntry( basePath, zipStream, file);			
				}
			}			
		}
	}	
	
	private static void addDirectoryEntry(String basePath, ZipOutputStream zipStream, File file) throws IOException 
	{
		String path = basePath + file.getName() + PATH_SEPARATOR;
		zipStream.putNextEntry( new ZipEntry(path) );
		zipStream.closeEntry();
		addContent(path, zipStream, file.listFiles());
	}
	
	private static void addFileEntry(String basePath, ZipOutputStream zipStream, File file) throws IOException 
	{
		InputStream is = null;			
		try {
			zipStream.putNextEntry(new ZipEntry(basePath + file.getName()));
			is = FileUtils.openInputStream(file);		
			IOUtils.copy(is, zipStream);	
			zipStream.closeEntry();
		} finally {
			IOUtils.closeQuietly(is);
		}
	}	
}
