package com.ibm.ba.glass.loader;

import com.ibm.ba.glass.annotations.Managed;
import com.ibm.ba.glass.cache.CacheKeyGenerator;
import com.ibm.ba.glass.exception.InvalidInputException;
import com.ibm.ba.glass.resource.Resource;
import com.ibm.ba.glass.resource.ResourceFile;
import com.ibm.ba.glass.resource.RootFolder;
import com.ibm.ba.glass.resource.Specification;
import com.ibm.ba.glass.resource.ZippedFile;
import com.ibm.ba.glass.utils.CacheArtifact;
import com.ibm.ba.glass.utils.DirectoryHandler;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.ba.glass.utils.ExtensionArtifactCache;
import com.ibm.ba.glass.utils.ExtensionUtils;
import com.ibm.ba.glass.utils.JsonObjectUtils;
import com.ibm.ba.glass.utils.SpecUtils;
import com.ibm.ba.glass.utils.ZipHandler;
import com.ibm.ba.glass.utils.ZippedSpecUtils;
import com.ibm.bi.json.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for all file system customization loaders.
 *
 */
public abstract class FSBaseLoader {

	protected static final String NAME = "name";
	public static final String OBJECT_TYPE = "customization";
	private static final Logger LOGGER = LoggerFactory.getLogger(FSBaseLoader.class);

	@Inject
	DirectoryHandler directoryHandler;

	@Inject
	ZipHandler zipHandler;

	@Inject
	@Managed
	RootFolder folder;

	@Inject
	@Managed
	protected CacheKeyGenerator cacheKeyGenerator;
	
	protected List<ZippedFile> files;
	private HashMap<String, Object> options = new HashMap<String, Object>();
	protected HttpServletRequest httpServletRequest;

	/**
	 * Initializes local objects given a zip file as an InputStream.
	 * @param zipInputStream the zip file
	 * @throws ESException
	 */
	public void initialize(InputStream zipInputStream) throws ESException {
		// Replaces any earlier listing. getFiles(), getSpecFromZip() and extractToFileSystem() all
		// read this list, so call this before them; until then files is null.
		files = zipHandler.getZippedFiles(zipInputStream);
	}

	public HashMap<String, Object> getOptions() {
		return options;
	}

	public void injectRootFolder(RootFolder rootFolder) {
		this.folder = rootFolder;
	}

	public void setHandlers(DirectoryHandler dirHandler, ZipHandler zipHandler) {
		this.directoryHandler = dirHandler;
		this.zipHandler = zipHandler;
	}
	
	/**
	 * Parse a JSON object from the specified string.
	 * @param string
	 * @throws InvalidInputException
	 */
	protected JsonObject parseString(String string) throws InvalidInputException {
		return SpecUtils.parseSpecString(string);
	}
	
	/**
	 * Returns the root customization folder
	 * @return the root file path
	 */
	public String getRootFolder() throws ESException {
		// folder may come from injection or injectRootFolder(). Without either, this fails with an
		// ESException instead of a NullPointerException.
		if (folder == null) {
			throw new ESException("RootFolder is not injected");
		}
		return folder.getRootFolderPath();
	}
	
	/**
	 * Returns the customization's folder relative to the given root folder
	 * @return the file path
	 */
	public String getExtensionsFolder() throws ESException {
		if (folder == null) {
			throw new ESException("RootFolder is not injected");
		}
		return folder.getExtensionsRelativePath();
	}

	/**
	 * Returns the customizations root where resources will be serviced from
	 * @return the file path
	 */
	public String getExtensionsRoot() throws ESException {
		if (folder == null) {
			throw new ESException("RootFolder is not injected");
		}
		return folder.getExtensionsRoot();
	}
	
	/**
	 * Gets a list of zipped files for the given zip
	 * @return the list
	 */
	public List<ZippedFile> getFiles() {
		return this.files;
	}

	/**
	 * Creates the specified directory
	 * @param overwrite
	 * @param parent
	 * @param toCreate
	 * @return the created file or directory
	 * @throws ESException
	 */
	protected File createDirectory(boolean overwrite, String parent, String toCreate) throws ESException {
		StringBuilder sb = new StringBuilder();
		// Plain concatenation with no normalization, e.g. parent "/data" and toCreate "themes"
		// give "/data/themes".
		sb.append(parent).append(File.separator).append(toCreate);
		return directoryHandler.createDirectory(sb.toString(), overwrite);
	}
	
	/**
	 * Deletes the specified directory
	 * @param name
	 * @throws ESException
	 */
	public void deleteDirectory(String name) throws ESException {
		try {
			// The name goes through the containment check first, so a name that resolves outside
			// the container folder, or to the folder itself, is rejected before anything is
			// deleted.
			directoryHandler.deleteDirectory(directoryHandler.getFile(getContainedDirectoryPath(name)));
			
		} catch (ESException e) {
			// The detailed message is only logged. The thrown exception carries a generic text and
			// does not attach the cause.
			String msg = "Failed to delete.";
			if (getContainerName() != null && name != null) {
				msg = "Failed to delete " + getContainerName() + " " + name;
			}
			LOGGER.error(msg, e);
			throw new ESException("Unable to delete customization.");
		}
	}
	
	/**
	 * Walks a directory and returns a list of files.
	 * @param targetPath the directory
	 * @return a listing of files
	 * @throws ESException
	 */
	protected List<ResourceFile> walkDirectory(String targetPath) throws ESException {
		return directoryHandler.walkDirectory(targetPath);
	}
	
	
	/**
	 * Find the Json spec from the symbolic container file in the zip.
	 * @return The spec from the zip.
	 * @throws InvalidInputException
	 */
	protected JsonObject getSpecFromZip() throws InvalidInputException, ESException {
		List<ZippedFile> zippedFiles = getFiles();
		String schema = getSchema();
		return ZippedSpecUtils.getSpecFromZip(zippedFiles, schema);
	}
	
	/**
	 * Extract the zip into the specified plugin directory under the given name.
	 * @param plugin The sub directory to place the extraction in.
	 * @param name The destination name of the extraction or dir to extract to.
	 * @throws ESException 
	 */
	protected File extractToFileSystem(String plugin, String name) throws ESException {
		try {
			// The plugin folder is created with overwrite false and the destination with overwrite
			// true, so only the named destination is replaced.
			File dir = createDirectory(false, getRootFolder(), plugin);
			File dest = createDirectory(true, dir.getAbsolutePath(), name);
			zipHandler.extractToFileSystem(files, dest.getAbsolutePath());
			return dest;
			
		} catch (ESException e) {
			throw new ESException("Failed to extract to file system.", e);
		}
	}
	
	/**
	 * Gets the file directory for the given extension or theme.
	 * @param name The extension or theme
	 * @return the theme directory
	 * @throws ESException
	 */
	public String getDirectoryPath(String name) throws ESException {
		StringBuilder sb  = new StringBuilder();
		// Example: root "/data", container "themes", name "dark" give "/data/themes/dark". The
		// name is not checked here; use getContainedDirectoryPath where the result must stay
		// inside the container folder.
		sb.append(getRootFolder()).append(File.separator)
		.append(getContainerName()).append(File.separator)
		.append(name);
		return sb.toString();
	}

	/**
	 * Gets the file directory for the given extension or theme, making sure it lies within the container folder.
	 * @param name The extension or theme
	 * @return the directory path
	 * @throws ESException if the name resolves outside the container folder
	 */
	private String getContainedDirectoryPath(String name) throws ESException {
		String path = getDirectoryPath(name);
		try {
			// Both paths are made absolute and normalized, so ".." segments resolve before the
			// comparison. With base "/data/themes", the name "../x" gives "/data/x" and is
			// rejected. An empty name or "." equals the base and is rejected too. Path.startsWith
			// compares whole name elements, so "/data/themes2" does not count as inside
			// "/data/themes".
			Path base = Paths.get(getCustomizationDirPath()).toAbsolutePath().normalize();
			Path target = Paths.get(path).toAbsolutePath().normalize();
			if (!target.startsWith(base) || target.equals(base)) {
				throw new ESException("Invalid " + getContainerName() + " name.");
			}
		} catch (InvalidPathException e) {
			throw new ESException("Invalid " + getContainerName() + " name.", e);
		}
		return path;
	}

	/**
	 * Delete the specified item from the cache
	 * @param name the Item to delete from the cache
	 * @throws ESException
	 */
	public void deleteFromCache(String name) throws ESException {
		ExtensionArtifactCache<String, CacheArtifact> cache = getCache();
		// The key depends on httpServletRequest, so set the request first. The key must match the
		// one used when the entry was stored.
		String key = cacheKeyGenerator.getCacheKey(name, httpServletRequest);
		cache.remove(key);
	}
	
	/*
	 * Override methods
	 */
	
	/**
	 * Gets the schema passed along when reading the spec from the zip.
	 * <p>
	 * Override
	 * @return the schema, or null by default
	 */
	protected String getSchema() {
		return null;
	}

	/**
	 * Initialize the cache with directories in the root customization folder (Theme or Extension)
	 * @param cache the cache
	 * @throws ESException
	 */
	public void initCustomizationCache(ExtensionArtifactCache<String, CacheArtifact> cache) throws ESException {
		String dir = getCustomizationDirPath();
		Path themesPath = Paths.get(dir);

		// If the container folder is missing, the cache is left as it is and no error is raised.
		if (Files.exists(themesPath)) {
			cacheCustomizations(cache, themesPath);
		}
	}

	private void cacheCustomizations(ExtensionArtifactCache<String, CacheArtifact> cache, Path themesPath)
			throws ESException {
		// Try-with-resources closes the stream. An IOException stops the walk, but entries cached
		// before the failure stay in the cache.
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(themesPath)) {
			for (Path e : stream) {
				File file = e.toFile();
				if (isFileIgnored(file)) {
					continue;
				}
				cacheCustomization(cache, file);
			}
		} catch (IOException e) {
			LOGGER.error("Error retrieving themes or extensions from file system", e);
			throw new ESException(e);
		}
	}

	private boolean isFileIgnored(File file) {
		// The names are compared exactly and case-sensitively; these entries are never cached.
		return file.getName().equals(".DS_Store") || file.getName().equals("master");
	}

	protected String getCustomizationDirPath() throws ESException {
		StringBuilder sb  = new StringBuilder();
		sb.append(getRootFolder()).append(File.separator)
		.append(getContainerName());
		return sb.toString();
	}
	
	protected void cacheCustomization(ExtensionArtifactCache<String, CacheArtifact> cache, File file) throws ESException {
		JsonObject customization = new JsonObject();
		customization.put("defaultName", file.getName());
		// Instant.toString gives an ISO-8601 UTC timestamp. If the file is gone, lastModified()
		// returns 0 and the time is the epoch.
		customization.put("modificationTime", new Date(file.lastModified()).toInstant().toString());
		customization.put("version", 0);
		CacheArtifact cacheArtifact = createCacheArtifact(customization);
		// This uses the same key generator as getZip and deleteFromCache, so all three address the
		// same entry for a given name and request.
		String cacheKey = cacheKeyGenerator.getCacheKey(file.getName(), httpServletRequest);
		cache.put(cacheKey, cacheArtifact);
	}

	/**
	 * Hook for subclasses that need a richer artifact.
	 */
	protected CacheArtifact createCacheArtifact(JsonObject customization) {
		return new CacheArtifact(customization);
	}
	
	/**
	 * Builds the full content for a given customization's content area.
	 * @return the json object
	 */
	protected JSONObject buildCustomizationContent() throws ESException {
		JSONObject json = new JSONObject();
		JSONArray value = new JSONArray();
		try {
			// The listed names are the cache keys, so they equal the directory names only when the
			// key generator returns the name unchanged.
			for (String name : getCache().getkeySet()) {
				JSONObject ext = new JSONObject();
				ext.put("name", name);
				value.add(ext);
			}
			json.put(getContainerName(), value);
		} catch (JSONException ex) {
			String msg = "Error retrieving customization names while parsing JSON";
			// Neither the logged message nor the thrown exception includes the JSONException.
			LOGGER.error(msg);
			throw new ESException(msg);
		}
		return json;
	}
	
	/**
	 * Deletes the specified customization
	 * @param name the name of the customization
	 * @throws ESException
	 */
	protected void deleteCustomization(String name) throws ESException {
		// The lock comes from the shared ExtensionUtils instance, so this delete excludes every
		// other code path that takes the same lock.
		Lock lock = getLock().writeLock();
		lock.lock();
		try {
			// If the delete throws, parseSpecs() is skipped; finally still releases the lock.
			this.deleteDirectory(name);
			this.parseSpecs();
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Gets the zipped version of the given customization
	 * @param name
	 * @return the zipped content, or null if the customization is not cached
	 * @throws ESException 
	 */
	protected byte[] getZip(String name) throws ESException {
		String key = cacheKeyGenerator.getCacheKey(name, httpServletRequest);
		// A name that is not cached returns null before any path is built, so callers must handle
		// null.
		if (this.getCache().get(key) == null) {
			return null;
		}
		// The containment check still applies, even for a cached name.
		String filepath = getContainedDirectoryPath(name);
		return zipHandler.zipDirectory(new File(filepath), this.getContainerName());
	}
	
	/**
	 * Handles an extension upload from a zipped file 
	 * @param zipName
	 * @param zipStream
	 * @throws ESException
	 * @throws InvalidInputException
	 */
	protected JSONObject upload(String zipName, InputStream zipStream) throws InvalidInputException, ESException {
		Lock lock = getLock().writeLock();
		lock.lock();
		try {
			// Return null, without touching the cache, if extract() returns false or the specs
			// fail to parse. The new customization is cached only after it validates.
			boolean extracted = extract(zipName, zipStream, getContainerName());
			if (!extracted || !this.parseSpecs()) {
				return null;
			}
			this.cacheCustomization(getCache(), getExtractedFile());
			return JsonObjectUtils.convertToJSONObject(getSpec().getJsonSpec());
		} finally {
			lock.unlock();
		}
	}
	
	private ReadWriteLock getLock() {
		return ExtensionUtils.getInstance().getLock();
	}

	public void setHttpServletRequest(HttpServletRequest req) {
		this.httpServletRequest = req;
	}
	
	/**
	 * Abstract methods
	 */
	
	/**
	 * Gets the extracted zip archive.
	 * @return the archive as a file
	 */
	protected abstract File getExtractedFile();

	/**
	 * Gets the specification for this loader
	 * @return Specification
	 */
	public abstract Specification getSpec();
	
	/**
	 * Gets the name of the collection.  This is used for the directory path
	 * @return a string name
	 */
	public abstract String getContainerName();

	/**
	 * Gets the cache for this loader.
	 * @return the cache
	 */
	public abstract ExtensionArtifactCache<String, CacheArtifact> getCache();
	
	/**
     * Apply the JSON Object as an update to the current spec.
	 * @param object the json object
	 */
	public abstract void updateCache(JsonObject object, String jsonSpec);

	/**
	 * Get the resource of the current customization
	 * @param name the name of the resource
	 */
	protected abstract Resource getResource(String name);

	/**
	 * Return the string that describes the object type
	 * @return
	 */
	public abstract String getResourceType();
	
	/**
	 * Extract the zip file into the specified folder
	 * @param dest The folder the zip is extracted to
	 * @param zipStream The InputStream of the zip file
	 * @throws InvalidInputException
	 */
	public abstract boolean extract(String dest, InputStream zipStream, String parentFolder) throws InvalidInputException;
	
	/**
	 * Parse all the specs in the directory and validate the theme
	 * @return true if the specs are valid
	 */
	public abstract boolean parseSpecs();
}
