/*
 * Serves one file from a customization folder under the configured root, as raw bytes, as parsed
 * JSON or as a media type. initialize must run first to build the relative path folder/name/path.
 * Each read then resolves that path against the root, checks that the target stays inside that
 * customization's directory, and holds the shared read lock from ExtensionUtils while it reads.
 */
package com.ibm.ba.glass.resource;

import com.ibm.ba.glass.annotations.Managed;
import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.ba.glass.utils.ExtensionUtils;
import com.ibm.bi.json.JsonObject;
import com.ibm.bi.json.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

import javax.inject.Inject;
import javax.ws.rs.core.PathSegment;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Managed
public class BaseJaxrsFileResource implements JaxrsFileResource {
	
	private String customizationFolder;
	private String customizationName;
	private String relativePath;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(BaseJaxrsFileResource.class);
	
	/**
	 * Injected provider of the root folder; getRootFolder asks it for the path on each call.
	 */
	@Inject @Managed
	private RootFolder rootFolder;
	
	public void initialize(String customizationFolder, String customizationName, String pathInZip) {	
		this.customizationFolder = customizationFolder;
		this.customizationName = customizationName;
		
		// For example, folder "themes", name "dark" and path "css/a.css" give
		// themes/dark/css/a.css with the platform separator.
		this.relativePath = this.customizationFolder+File.separator+this.customizationName+File.separator+pathInZip;
	}
	
	public void initialize(String customizationFolder, String customizationName, List<PathSegment> path) {
		StringBuilder relativePathBuilder = new StringBuilder();
		
		relativePathBuilder.append(customizationFolder + File.separator + customizationName);
		
		// Each URL path segment becomes one directory level and is joined as it stands; the
		// containment check at read time keeps the result inside the customization.
		for (PathSegment pathSegment:path) {
			relativePathBuilder.append(File.separator + pathSegment.getPath());
		}
		
		this.customizationFolder = customizationFolder;
		this.customizationName = customizationName;
		
		this.relativePath = relativePathBuilder.toString();
	}
	
	public String getRelativePath() {
		return relativePath;
	}
	
	protected String getFilePath() {
		// The root path is fetched again on each call instead of being stored.
		return getRootFolder() + File.separator + getRelativePath();
	}
	
	protected File getFile() {
		return new File(getFilePath());
	}
	
	protected Path getPath() {
		return getFile().toPath();
	}
	
	public void write(OutputStream out) throws IOException {
		// The read lock lets many reads run at once but excludes anyone holding the write side of
		// the shared lock.
		Lock lock = getLock().readLock();
		lock.lock();

		try (InputStream is = getInputStream()) {
			IOUtils.copy(is, out);
		} catch (final FileNotFoundException fnfe) {
			throw new ResourceNotFoundException(fnfe);
		}finally {
			lock.unlock();
		}
	}
	
	@Override
	public JsonObject getResourceAsJson() throws ESException {
		JsonObject jsonObject = null;
		FileReader reader = null;
		
		Lock lock = getLock().readLock();
		
		lock.lock();
		
		try {
			reader = getFileReader();
			JsonParser parser = getJsonParser();
			// The cast expects the file's top-level JSON value to be an object.
			jsonObject = (JsonObject)parser.parse(reader);
		} catch (IOException ioe) {
			throw new ESException("Failed to parse json file", ioe);
		}
		finally {
			// reader stays null if opening failed, and closeQuietly accepts null, so this cleanup
			// covers both success and failure.
			IOUtils.closeQuietly(reader);
			lock.unlock();
		}
		
		return jsonObject;
	}
	
	protected FileReader getFileReader() throws FileNotFoundException {
		return new FileReader(getContainedFile());
	}

	protected JsonParser getJsonParser() {
		return new JsonParser();
	}	

	protected String getRootFolder() {
		try {
			return rootFolder.getRootFolderPath();
		}
		catch (ESException error) {
			LOGGER.error("Unable to get Root Folder Path.", error);
			// When the root cannot be found, the working directory is used instead, so lookups go
			// on rather than fail.
			return new File(".").getAbsolutePath();
		}
	}
	
	protected InputStream getInputStream() throws FileNotFoundException {
		return new FileInputStream(getContainedFile());
	}
	
	private File getContainedFile() throws FileNotFoundException {
		File file = getFile();
		// Paths are made absolute and normalized so ".." segments are resolved before comparing;
		// themes/dark/../../x normalizes outside base and is rejected.
		Path root = new File(getRootFolder()).toPath().toAbsolutePath().normalize();
		Path base = root.resolve(customizationFolder).resolve(customizationName).normalize();
		Path target = file.toPath().toAbsolutePath().normalize();
		// Path.startsWith compares whole name elements, so themes/dark2 does not count as inside
		// themes/dark.
		if (!base.startsWith(root) || !target.startsWith(base)) {
			throw new FileNotFoundException(getRelativePath());
		}
		return file;
	}
	
	protected ReadWriteLock getLock() {
		return ExtensionUtils.getInstance().getLock();
	}
	
	public String getMediaType() {
		String mediaType = null;
		
		try {
			// probeContentType may return null when it cannot tell the type, and null is also
			// returned after an IOException.
			mediaType = Files.probeContentType(getPath());
		}
		catch (IOException ioe) {
			LOGGER.error("Error getting media type of file", ioe);
		}
		
		return mediaType;
	}
}
