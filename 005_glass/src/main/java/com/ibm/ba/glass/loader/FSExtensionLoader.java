/*
 * Handles uploaded extension zips on the file system and keeps one master spec merged from every
 * extension spec found. extract reads the spec through getSpecFromZip, checks its name and stores
 * it in uploadedSpec. It then unpacks the zip into a folder named after that spec and remembers
 * the result in extractedFile. parseSpecs rebuilds masterSpec from scratch by walking the
 * extensions root, and each merge is written to extensions/master/master.json. The same walk
 * refills the whitelist and perspectives caches. The artifact cache keeps one entry per object
 * plus an aggregated "extensions" entry that points at the newest artifact.
 */
package com.ibm.ba.glass.loader;

import com.ibm.ba.glass.annotations.Loader;
import com.ibm.ba.glass.annotations.Managed;
import com.ibm.ba.glass.cache.PerspectivesCache;
import com.ibm.ba.glass.cache.WhiteListCache;
import com.ibm.ba.glass.exception.InvalidInputException;
import com.ibm.ba.glass.resource.BaseJaxrsFileResource;
import com.ibm.ba.glass.resource.ExtensionSchema;
import com.ibm.ba.glass.resource.ExtensionSpecification;
import com.ibm.ba.glass.resource.Resource;
import com.ibm.ba.glass.resource.ResourceFile;
import com.ibm.ba.glass.resource.Specification;
import com.ibm.ba.glass.utils.CacheArtifact;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.ba.glass.utils.ExtensionArtifactCache;
import com.ibm.ba.glass.utils.ExtensionUtils;
import com.ibm.ba.glass.utils.GlassCommonMessageKeys;
import com.ibm.ba.glass.utils.JsonObjectUtils;
import com.ibm.ba.glass.utils.SpecUtils;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.PathSegment;

import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents the Extensions loader module. It handles the operations
 * related to Extensions. The Extensions
 * master spec is saved under extensions\master\master.json.
 */
@Loader("FileSystem")
public class FSExtensionLoader extends FSBaseLoader implements ExtensionLoader
{
	/**
	 * Reported by getResourceType as the kind of resource this loader serves.
	 */
	private static final String RESOURCE_TYPE = "extension";	
	// extension master folder information
	private static final String MASTER = "master";
	/**
	 * Full name of the merged spec file, placed in the master folder under the extensions folder.
	 */
	private static final String MASTER_FILENAME = MASTER + ".json";
	public static final String EXTENSIONS = "extensions";

	public static final String EXTENSION_TYPE = "type";
	/**
	 * Threshold in deleteFromCache: if at most this many entries remain after a removal, the whole
	 * cache is emptied rather than repointing the aggregated entry.
	 */
	public static final int MIN_CACHE_SIZE = 1;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(FSExtensionLoader.class);
	
	/**
	 * Initialize the global master specification, which is the
	 * management extension specification that
	 * contains all of the current perspectives configured.
	 */
	private ExtensionSpecification masterSpec = new ExtensionSpecification();

	// temporary holder of currently uploaded extension spec
	private ExtensionSpecification uploadedSpec;
	
	/**
	 * Set by extract and handed to the base class through getExtractedFile; it is null until a
	 * call to extract succeeds.
	 */
	private File extractedFile;
	/**
	 * Static, so the schema is loaded once by getSchema and then shared by every instance of this
	 * loader.
	 */
	private static String schema;
	private PerspectivesCache perspectivesCache;

	/**
	 * getJaxrsFile asks this provider for a file resource on each call and initializes it for the
	 * extensions container.
	 */
	@Inject @Managed
	private Provider<BaseJaxrsFileResource> fileResources;

	/**
	 * Setter injection; parseSpecs uses this cache and needs it set before it runs.
	 */
	@Inject
	public void setPerspectivesCache(@Managed PerspectivesCache perspectivesCache) {
		this.perspectivesCache = perspectivesCache;
	}
	
	/**
	 * Unzip the extension zip file to the target folder.
	 * 
	 * During the unzip extraction, the extension structure must be correct and the
	 * extension name must be valid.
	 */
	@Override
	public boolean extract(String name, InputStream zipStream, String targetFolder) throws InvalidInputException {
		// initializeSpec must run first, because extractToFileSystem names its folder from
		// getSpec(), which reads the uploadedSpec set there. An ESException only gives false,
		// while an InvalidInputException from a name mismatch reaches the caller.
		try {
			initializeSpec(zipStream, name);
			// Extract the extension zip into the target folder
			extractedFile = extractToFileSystem(targetFolder, getSpec().getName());
			return true;
		} catch (ESException e) {
			LOGGER.error("Failed to extract to file system.", e);
			return false;
		}
	}

	/**
	 * uploadedSpec is replaced only after validation passes, so a rejected upload keeps the
	 * previous spec. The zipStream parameter is not read here, since the spec comes from
	 * getSpecFromZip.
	 */
	private void initializeSpec (InputStream zipStream, String name) throws ESException, InvalidInputException {
		try {
			JsonObject jsonSpec = getSpecFromZip ();
			validateSpec(jsonSpec, name);
			uploadedSpec = new ExtensionSpecification(jsonSpec, name);
		} catch (ESException e) {
			throw new ESException("Error parsing specification.", e);
		}
	}

	/**
	 * The check is skipped when name is null; for example "sales" against a spec name of "hr"
	 * throws, and the spec's own name goes into the message.
	 */
	public void validateSpec (JsonObject jsonSpec, String name) throws InvalidInputException {
		String nameInSpec = jsonSpec.getString("name");
		if (name != null && !name.equals(nameInSpec))
			throw new InvalidInputException(GlassCommonMessageKeys.INVALID_CUSTOMIZATION_NAME, nameInSpec);
	}
	
	/**
	 * The order matters: the master spec, whitelist and perspectives caches are reset before the
	 * walk, so specs removed from disk leave nothing behind. Every spec file is merged and written
	 * in turn. The result is true only when at least one spec file was found. Any exception
	 * removes the directory of the last uploaded spec and returns false.
	 */
	@Override
	public boolean parseSpecs() {
		// re-initialize master spec from the current specs
		resetMasterSpec();
		boolean specFilesPresent = false;
		WhiteListCache whiteListCache = WhiteListCache.getInstance();
		whiteListCache.clearCache();
		try {
			perspectivesCache.initPerspectivesCache();
			List<ResourceFile> list = walkDirectory(getExtensionsRoot());
			for (ResourceFile res : list) {
				if (res.isSpecFile()) {
					JsonObject jsonSpec = parseString(res.getResourceAsString());
					processSpec(jsonSpec);
					parseForWhiteList(jsonSpec, whiteListCache);
					perspectivesCache.cacheExtensionPerspectives(jsonSpec, res);
					specFilesPresent = true;
				}
			}
			// There are no more spec files in the extensions folder,
			// delete the master spec as well.
			if (!specFilesPresent) {
				deleteMasterSpec();
			}
			// These steps run only after the loop, once every spec has added its perspectives and
			// URLs.
			perspectivesCache.injectPerspectiveDefinitions();
			whiteListCache.cacheTransientWhiteLists();
			postParseSpecsHook();
		} catch (Exception e) {
			LOGGER.error("Error parsing specifications.", e);
			attemptDeleteDirectory();
			return false;
		}
		return specFilesPresent;
	}

	/**
	 * A new empty spec is swapped in under the lock, so synchronized readers never see a
	 * half-cleared spec.
	 */
	private synchronized void resetMasterSpec() {
		masterSpec = new ExtensionSpecification();
	}

	private void attemptDeleteDirectory() {
		try {
			deleteDirectory(getSpec().getName());
		} catch (Exception error) {
			LOGGER.error("Error cleaning up directory.");
		}
	}
	/**
	 * Null URLs are skipped, and each remaining URL is added under the "url" category.
	 */
	private void parseForWhiteList(JsonObject spec, WhiteListCache cache) {
		ArrayList<String> urls = SpecUtils.parseUrlsFromSpec(spec);
	    for(String url : urls) {
	    	if (url != null) {
	    		cache.addWhiteListItem("url", url);
	    	}
	    }
	}

	/**
	 * Extension point called at the end of parseSpecs; an exception thrown here is caught there
	 * and makes parseSpecs return false.
	 */
	public void postParseSpecsHook() throws InvalidInputException {
		// Nothing for custom specs
	}
	
	/**
	 * Get the master specification for all perspectives.
	 */
	public synchronized JsonObject getMasterSpec() throws ESException {
		// The file on disk takes precedence; the in-memory masterSpec is used only when reading
		// the file yields null.
		JsonObject master = getMasterResource().getResourceAsJson();
		if (master == null) {
			master = masterSpec.getJsonSpec();
		}
		return master;
	}
	
	/**
	 * Returns null when the master file does not exist, and getMasterExtension relies on that.
	 */
	public synchronized Date getMasterSpecLastModified() throws ESException {
		Resource res = getMasterResource();
		if (res.exists()) {
			return res.getLastModified();
		}
		return null;
	}
	
	/**
	 * The merge is written out at once, so parsing N spec files writes master.json N times.
	 */
	public synchronized void processSpec(JsonObject jsonSpec) throws ESException, InvalidInputException {
		// update the master spec with the new perspective specification.
		masterSpec.merge(new ExtensionSpecification(jsonSpec, null));
		exportMasterSpec();
	}
	
	public synchronized void exportMasterSpec() throws ESException {
		Resource res = getMasterResource();
		res.update(masterSpec.getJsonSpec().toString());
	}
	
	public synchronized void deleteMasterSpec() {
		try {
			Resource res = getMasterResource();
			res.delete();
		} catch (ESException e) {
			LOGGER.error("Error deleting master spec.", e);
		}
	}
	
	/**
	 * Builds the path root/extensions/master/master.json from the root folder and returns it as a
	 * file resource.
	 */
	private synchronized Resource getMasterResource() throws ESException {
		File extDir = createDirectory(false, getRootFolder(), EXTENSIONS);
		File masterDir = createDirectory(false, extDir.getAbsolutePath(), MASTER);
		StringBuilder masterPath = new StringBuilder (masterDir.getAbsolutePath()).append(File.separator).append(MASTER_FILENAME);
		return getResource(masterPath.toString());
	}
	
	/**
	 * The same artifact goes under the object's key and under the aggregated EXTENSIONS key, so
	 * that key always holds the most recently updated object.
	 */
	@Override
	public void updateCache (JsonObject objectInfo, String cacheKey) {
		CacheArtifact artifact = new CacheArtifact(objectInfo);
		ExtensionArtifactCache<String, CacheArtifact> cache = getCache();
		cache.put(cacheKey, artifact);
		cache.put(EXTENSIONS, artifact);
	}

	
	/**
	 * Delete the object information from the cache.
	 */
	@Override
	public void deleteFromCache(String name) throws ESException
	{
		ExtensionArtifactCache<String, CacheArtifact> cache = getCache();		
		// Nothing happens unless the key for this request and name is in the cache.
		String cacheKey = cacheKeyGenerator.getCacheKey(name, httpServletRequest);
		if (cache.get(cacheKey) != null) {
			// Delete the caches entry allocated to the object
			Set<String> keys = cache.getkeySet();

			// Scans every entry for the newest valid artifact, starting from the first key. An
			// invalid candidate is replaced by the next entry unconditionally, and a valid one
			// only by a valid entry with a later modification time. For example, with keys
			// extensions, a and b and deleting a, the candidate moves from extensions to a to b.
			Iterator<String> it = keys.iterator();
			CacheArtifact latestArtifact = cache.get(it.next());
			while(it.hasNext()) {
				String key = it.next();
				CacheArtifact ca = cache.get(key);
				Date laDate = latestArtifact.getModificationTime();
				Date caDate = ca.getModificationTime();
				if (!isValidArtifact(latestArtifact, name)) {
					latestArtifact = ca;
				} else {
					if (isValidArtifact(ca, name)) {
						latestArtifact = laDate.before(caDate) ? ca: latestArtifact;
					}
				}
			}
			//After all the keys are looped over, the latest artifact
			//is found
			cache.remove(cacheKey);
			//Check whether others except for this are present there or not. If only this one is present
			//Empty the cache
			if(cache.size() <= MIN_CACHE_SIZE) {
				// For example, deleting the only object leaves just the aggregated entry, which is
				// size 1, so everything is cleared and the invalid candidate is never stored.
				cache.emptyCache();
			} else {
				//There is other perspectives present
				cache.put(EXTENSIONS, latestArtifact);
			}
		}
	}
	/*
	 * An artifact is valid if it is neither the one being deleted
	 * nor the aggregated extensions entry.
	 */
	private boolean isValidArtifact(CacheArtifact artifact, String name) {
		// An artifact is valid only if its name differs from both the name being deleted and the
		// aggregated key.
		return artifact.getName().compareTo(name) != 0 &&
				artifact.getName().compareTo(EXTENSIONS) != 0;
	}
	
	@Override
	public Specification getSpec() {
		// Null until extract has validated a spec.
		return uploadedSpec;
	}

	@Override
	public String getContainerName() {
		return EXTENSIONS;
	}
	
	@Override
	public ExtensionArtifactCache<String, CacheArtifact> getCache() {
		// The cache comes from the ExtensionUtils singleton, so all loader instances share it.
		return ExtensionUtils.getInstance().getExtensionCache();
	}
	
	@Override
	protected Resource getResource(String path) {
		return new ResourceFile(path);
	}

	@Override
	public String getResourceType() {
		return RESOURCE_TYPE;
	}

	@Override
	protected String getSchema() {
		// The schema is loaded on first use and cached in the static field.
		if (schema == null)
			schema = ExtensionSchema.load();
		return schema;
	}

	@Override
	protected File getExtractedFile() {
		return extractedFile;
	}

	@Override
	public byte[] getExtensionZip(String extName) throws ESException {
		return getZip(extName);
	}

	@Override
	public JSONObject getExtensions() throws ESException {
		return buildCustomizationContent();
	}

	/**
	 * super.deleteFromCache calls the base class version, not the override in this class.
	 */
	@Override
	public void deleteExtension(String extName) throws ESException {
		deleteCustomization(extName);
		super.deleteFromCache(extName);
	}
	
	@Override
	public JSONObject uploadExtension(String extName, InputStream zipStream)
			throws ESException, InvalidInputException {
		return upload(extName, zipStream);
	}

	/**
	 * Reads "type" from the first element of the spec's "extensions" array, so the spec needs at
	 * least one entry there.
	 */
	public String getExtensionType (InputStream zipStream) throws InvalidInputException, ESException {
		JsonObject jsonSpec = getSpecFromZip();
		JsonArray extension = (JsonArray) jsonSpec.get(EXTENSIONS);
		return (String) ((JsonObject) extension.get(0)).get(EXTENSION_TYPE);
	}
	
	@Override
	public BaseJaxrsFileResource getJaxrsFile(String fileName, List<PathSegment> pathSegmentList) {
		BaseJaxrsFileResource fileResource = fileResources.get();
		fileResource.initialize(EXTENSIONS, fileName, pathSegmentList);
		return fileResource;
	}

	@Override
	public JSONObject getMasterExtension() throws ESException {
		// A missing master file gives null here instead of getMasterSpec's fallback to the
		// in-memory spec. Failures are logged with their cause and rethrown with the message only.
		try {
			Date date = getMasterExtensionLastModified();
			if (date == null) {
				return null;
			}
			return JsonObjectUtils.convertToJSONObject(getMasterSpec());
		} catch (Exception ex) {
			String msg = "Cannot retrieve master extensions spec.";
			LOGGER.error(msg, ex);
			throw new ESException(msg);
		}
	}

	@Override
	public Date getMasterExtensionLastModified() throws ESException {
		try {
			return getMasterSpecLastModified();
		} catch (Exception e) {
			String msg = "Error getting master extension last modified";
			LOGGER.error(msg, e);
			throw new ESException(msg);
		}
	}

	/**
	 * This loader does not use the request.
	 */
	@Override
	public void setHttpServletRequest(HttpServletRequest req) {
		// NO OP
	}
}
