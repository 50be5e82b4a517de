package com.ibm.bi.extension.loader;

import com.ibm.ba.glass.annotations.Managed;
import com.ibm.ba.glass.cache.CacheKeyGenerator;
import com.ibm.ba.glass.exception.InvalidInputException;
import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.ba.glass.loader.FSBaseLoader;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.ba.glass.utils.ExtensionUtils;
import com.ibm.ba.glass.utils.JsonObjectUtils;
import com.ibm.bi.extension.model.CustomizationMetaData;
import com.ibm.bi.extension.utils.CMUploader;
import com.ibm.bi.extension.utils.ContentHandler;
import com.ibm.bi.extension.utils.ContentManagerFactory;
import com.ibm.bi.glass.services.ObjectService;
import com.ibm.bi.glass.services.UserProfileSettings;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;
import com.ibm.bi.soap.restful.ContentManager;
import com.ibm.bi.soap.restful.QueryParams;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * High-level class that contains the common code to load and persist plug-in specification objects.   
 *
 */
public abstract class CABaseLoader {
	
	private static final Logger LOGGER =  LoggerFactory.getLogger(CABaseLoader.class);
	
	// Query exp to get all customized items within the parent object
	public static final String CUSTOMIZATIONS_ALL_PATH = "//*/customization";	
	
	/**
	 * Created on the first getContentManager call and then reused for the life of this loader
	 * instance.
	 */
	private ContentManager cm = null;	//This is passed to CMUploader.
	
	protected BILoader biLoader;
	protected UserProfileSettings ups;
	protected HttpServletRequest httpServletRequest;
	
	@Inject
	@Managed
	private CacheKeyGenerator cacheKeyGenerator;

	
	@Inject
	private CMUploader cmUploader;
	
	@Inject
	private ObjectService objectService;
	
	@Inject
	public void setBILoader(BILoader biLoader) {
		this.biLoader = biLoader;
	}

	@Inject
	public void setUPS(UserProfileSettings ups) {
		this.ups = ups;
	}

	/**
	 * Lazily creates the content manager for the current request.
	 * @return
	 */
	public ContentManager getContentManager() {
		// Built from the request that is set at the first call; a later change to
		// httpServletRequest does not rebuild it.
		if (cm == null)
			cm = ContentManagerFactory.create(httpServletRequest, biLoader.getBaseURL());
		
		return cm;
	}
	
	/**
	 * Persists an object specified in an extension/theme zip stream. 
	 * If the upload to content manager fails, the extracted files are removed from the file system.
	 * 
	 * @param zipStream - The zip file from which the object will be created.
	 * @return The details (JSONObject) of the persisted object or null if an error ocurred saving the object. 
	 * @throws ESException - Runtime exception encountered creating the object.
	 * @throws InvalidInputException - Client data (e.g. zip file) caused a runtime error.
	 */
	@SuppressWarnings("unchecked")
	protected JSONObject upload(String extName, InputStream zipStream) throws ESException, InvalidInputException {
		// Fails before the zip stream is read, so nothing is written to disk when no content
		// manager is available.
		prepareForUpload();
		
		String tenantID = ups.getCurrentUserTenantID(httpServletRequest);
		
		// A failed extract or parse returns null without touching content manager or the cache.
		if (!updateFileSystem(extName, zipStream, tenantID)){
			return null;
		}

		// The hook runs after the files are extracted and parsed but before the content manager
		// upload, and it holds no lock.
		postUpdateFileSystemHook(tenantID);
		
		return updateCMAndCache(tenantID);
    }

	/**
	 * Checks global state before attempting to upload the object.
	 * @throws ESException 
	 */
	protected void prepareForUpload() throws ESException{
		if (getContentManager() == null) {
			String msg = "Error getting initial values";		
			LOGGER.error(msg);
			throw new ESException(msg);
		}		
	}

	/**
	 * Expands and parses a zip file, placing the uncompressed data in the file system so that it can be accessed by the server.
	 * @param objectName The name of the object being uploaded.
	 * @param zipStream The input stream containing the zip archive.
	 * @param tenantID The tenantID owning the object.
	 * @throws InvalidInputException
	 * @throws ESException
	 */
	protected boolean updateFileSystem(String objectName, InputStream zipStream, String tenantID) throws InvalidInputException, ESException {		
		// The write lock keeps extraction and parsing together, so no other holder of the shared
		// lock sees half-extracted files.
		Lock writeLock = getLock().writeLock();
		writeLock.lock();
		try {
			// For example, tenant "t1" gives <container>/t1, and an empty tenant gives
			// <container>/global.
			String targetFolder = getFSLoader().getContainerName() + File.separator + getTenantPath(tenantID);
			if (!getFSLoader().extract(objectName, zipStream, targetFolder)){
				return false;
			}
			
			// parse the specs while still holding the lock
			if (!getFSLoader().parseSpecs()){
				return false;
			}
			
			return true;
			
		} finally {
			writeLock.unlock();
		}		
	}
	
	private String getTenantPath(String tenantID){
		// An empty tenant ID means the global tenant, whose files live under a folder named
		// "global".
		if (tenantID.isEmpty())
			return "global";
		
		return tenantID;
	}
	
	/**
	 * Provides access to resources in the object being processed after it has been uploaded to the file system.
	 * This is overriden by the extension loader to update the master spec.
	 * 
	 * @param The tenantId owning the object.
	 * @throws InvalidInputException - Erros trying to create operate on the master spec.
	 */
	public void postUpdateFileSystemHook(String tenantID) throws InvalidInputException{
		
	}
		
	/**
	 * Updates content manager and cache data with a uploaded object's info.
	 * @param tenantID
	 * @throws ESException
	 */
	protected JSONObject updateCMAndCache(String tenantID) throws ESException {
		// This is a second, separate lock; the hook between updateFileSystem and this call runs
		// unlocked.
		Lock writeLock = getLock().writeLock();
		writeLock.lock();
		try {		
			JsonObject response = uploadToCM(tenantID);
			
			// A null response means content manager did not store the object, so the extracted
			// folder is removed to keep disk and content manager consistent.
			if (response == null) {
				deleteFromFileSystem(getFSLoader().getSpec().getName(), ups.getCurrentUserTenantID(httpServletRequest));
			    String msg = "Error creating object in CM";	
				LOGGER.error(msg);
				throw new ESException(msg);			
			}
			
			// Re-reads the stored object so that the cache holds content manager's copy, keyed by
			// its defaultName, rather than the parsed spec.
			JsonObject dataObject = getUploadedData(response, httpServletRequest);
			if (dataObject == null) {
				deleteFromFileSystem(getFSLoader().getSpec().getName(), tenantID);
				String msg = "Error reading uploaded object from CM";
				LOGGER.error(msg);
				throw new ESException(msg);
			}
			
			String name = dataObject.getString("defaultName");
			String cacheKey = cacheKeyGenerator.getCacheKey(name, httpServletRequest);
			getFSLoader().updateCache(dataObject, cacheKey);
	
			return JsonObjectUtils.convertToJSONObject(dataObject);
			
		} finally {
			writeLock.unlock();
		}		
	}
	
	private JsonObject uploadToCM(String tenantID) {
		String name = getFSLoader().getSpec().getName();
		String resourceType = getFSLoader().getResourceType();
		String path = getParentObjectPath();
		String uri = createUri();

		CustomizationMetaData metaData = new CustomizationMetaData(name, resourceType, path, uri, tenantID);		
		return cmUploader.uploadCustomization(metaData, getFSLoader().getFiles(), getContentManager());
	}

	/**
	 * Looks up the id from the upload response and returns the first entry of its data array;
	 * returns null if the object service finds nothing.
	 */
	protected JsonObject getUploadedData(JsonObject response, HttpServletRequest httpServletRequest) {
		JsonObject result = objectService.getObject(httpServletRequest, response.getString("id") ); 
		if (result != null) {
			JsonArray data = (JsonArray) result.get("data");
			return data.getObject(0);
		}
		return null;
	}
	
	
	/**
	 * Returns a byte array representing a zip file of the plug-in specified.
	 * 
	 * @param name 		The name of the plug-in.
	 * @param tenantID 	The tenantID for the object.
 	 * @return The zip file in a byte[].
	 * @throws ESException - Runtime error creating the zip file.
	 */
	protected byte [] getZip(String name, String tenantID) throws ESException {	
				
		// Only these fields are requested; "data" holds the zip as Base64 text.
		JsonArray fields = new JsonArray();
		fields.add("data");
		fields.add("modificationTime");
		
		try {
			// Example: tenant "t1" and name "my ext" give
			// /catalog/catalogFolder[@name='Extensions']/catalogFolder[@name='t1']/customization[@name='my
			// ext'].
			String path = getPathInCM(tenantID) + "/customization[@name=" + toPathLiteral(name) + "]"; 		
			JsonObject blob = getContentManager().query(path, fields, null, true);
			
			// A missing result, no objects, or no data all count as not found and return null
			// instead of throwing.
			if (blob == null)
				return null;
			
			JsonArray objects = (JsonArray) blob.get("objects");
			if (objects == null || objects.isEmpty()) 
				return null;
			
			String data = objects.getObject(0).getString("data");
			if (data == null)
				return null;
			
			// Base64 text is ASCII, so the platform charset used by getBytes does not change it.
			return Base64.decodeBase64(data.getBytes());
						
		} catch (Exception e) {
	    	String msg = "Error querying customization data.";		
			LOGGER.error(msg, e);
			throw new ESException(msg);
		}
		
	}
	
	/**
	 * Unless overridden, every loader shares the one ReadWriteLock from the ExtensionUtils
	 * instance.
	 */
	protected ReadWriteLock getLock(){
		return ExtensionUtils.getInstance().getLock();
	}
	
	
	/**
	 * Helper method to form the location URI in the response made by the REST methods and that returned by this class.
	 * 
	 * @return A URI constructed from the server's URL, prefix for the REST API and finally, from the relative path under which the object's name is appended.
	 * 
	 */
	protected URI buildLocation() {
		// Example: base "<base>", path name "ext" and spec name "My Ext" give <base>/ext/My%20Ext.
		String baseUri = getBaseUri();
		String uriPathName = getURIPathName();
		String name = getFSLoader().getSpec().getName();
		
		StringBuilder sb = new StringBuilder();
		sb.append(baseUri).append("/").append(uriPathName).append("/").append(name);
		
		return getUri(sb.toString()); 	
	}
	
	
	
	/**
	 * Creates a URI to point at the location specified.
	 * @param The location of the URI; spaces are encoded as %20.
	 * @return The URI to the location specified, or null if it is not a valid URI.
	 */
	protected URI getUri(String location){
		URI uri = null;
		
		try {
			// Only spaces are escaped; any other character that URI rejects makes this return null
			// after logging.
			location = location.replace(" ", "%20");
			uri = new URI(location);	
		} catch (URISyntaxException e) {
			LOGGER.error("Error creating response location URI.", e);
		}
		
		return uri;		
	}

	/**
	 * Returns a fully qualified path to the customization under the tenant specified.
	 */
	private String getPathInCM( String tenantID ) {
		String uploadPath = getParentObjectPath();
		// Global-tenant objects sit directly under the parent path; any other tenant's objects sit
		// in a catalogFolder named after that tenant.
		if (!tenantID.isEmpty()){
			uploadPath = uploadPath + "/catalogFolder[@name=" + toPathLiteral(tenantID) + "]";
		}
		
		return uploadPath;
	}
	
	/**
	 * Quotes a value for use as a string literal in a content manager search path.
	 */
	private static String toPathLiteral(String value) {
		// Search-path literals cannot escape quotes. Single quotes are used unless the value
		// contains one, then double quotes ("it's" becomes "\"it's\""). A value containing both is
		// refused.
		if (value.indexOf('\'') < 0)
			return "'" + value + "'";
		if (value.indexOf('"') < 0)
			return "\"" + value + "\"";
		throw new IllegalArgumentException("Unsupported name in search path: " + value);
	}
	
	/**
	 * Returns the list of customizations under the parent object, or null on failure.
	 */
	public JsonObject getCustomizations() {
		try {
			ContentHandler content = getContentHandler();
			return content.query( getParentObjectPath() + CUSTOMIZATIONS_ALL_PATH, createUri(), getQueryParams() );
		} catch (Exception e) {
			LOGGER.error("Failed to get the list of customizations under: " + getParentObjectPath(), e);
			// Returns null instead of throwing; callers must check.
			return null;
		}
	}

	/**
	 * Returns an instance of QueryParams to encapsulate rest query API parameters such as maxResult, start, filters and sort.
	 * 
	 * @return The QueryParams instance
	 */
	protected QueryParams getQueryParams(){
		return new QueryParams(httpServletRequest);
	}
	
	protected ContentHandler getContentHandler() {
		return new ContentHandler( getContentManager() );
	}

	/**
	* Deletes the customization from CM, cache and file system, then re-parses the specs.
	* @throws ResourceNotFoundException 
	*/
	public void delete(String name, String tenantID) throws ESException, ResourceNotFoundException {
		// The lock covers the content manager delete, the cache and folder removal, and the
		// re-parse, so lock holders never see these half done.
		Lock writeLock = getLock().writeLock();
		writeLock.lock();
		try {
			if (getContentManager() == null) {
				throw new ESException("Error deleting customization");
			}
			// Specs are re-parsed only after a successful delete, so the parsed set matches the
			// remaining folders.
			if (deleteFromCacheAndFileSystem( name, tenantID ) ) {
				// update the file system cache
				getFSLoader().parseSpecs();
			} else {
				throw new ESException("Error deleting customization");
			}
		} finally {
			writeLock.unlock();
		}
	}

	/** 
	 * Deletes the object from CM, cache and file system.
	 */
	private boolean deleteFromCacheAndFileSystem( String name, String tenantID ) throws ResourceNotFoundException {
		try {
			ContentHandler content = getContentHandler();	
			// The cache entry and folder are removed even when content manager deleted nothing.
			int numItemsDeleted = content.delete(name, getPathInCM(tenantID), "customization");
			getFSLoader().deleteFromCache( name );
			
			deleteFromFileSystem(name, tenantID);
			
			// Zero deleted items falls through to ResourceNotFoundException, after the local
			// copies are already gone.
			if (numItemsDeleted > 0) 
				return true;
			
		} catch (Exception e) {
			LOGGER.error("Failed to delete: " + name, e);
			return false;
		}
		
		throw new ResourceNotFoundException("Resource specified for deletion not found.");
	}


	private void deleteFromFileSystem(String name, String tenantID) throws ESException {
		// The path is relative to the loader's container, <tenant or global>/<name>, matching the
		// extraction target.
		String customizationPath = getTenantPath(tenantID) + File.separator + name;		
		getFSLoader().deleteDirectory(customizationPath);
	}
	

	/**
	 * Creates a URI of the intended resource from the base URI and the relative path name. 
	 * 
	 * @return The URI for the given resource.
	 */
	protected String createUri() {
		// Example: "<base>" with path name "ext" gives <base>/ext.
		return getBaseUri() + "/" + getURIPathName();
	}
	
	
	/**
	 * Implemented by subclasses to provide the baseUri of the current operation. 
	 * 
	 * @return The base URI of the server.
	 */
	protected abstract String getBaseUri();
	
	/**
	 * Provides the object's parent path in content manager.  
	 * 
	 * @return An expression locating the node in all customizations where objects will be created or modified.		
	 */
	public abstract String getParentObjectPath();
	
	
	/**
	 * Provides access to the object's file system operations.
	 * 
	 * @return The loader through which transient operations on the file system will occur.
	 */
	protected abstract FSBaseLoader getFSLoader();
	
	
	/**
	 * Provides the relative path where the object should be accessed from, relative to the base uri (prefix for the rest api).
	 * 
	 * @return The relative path used to access the plug-in object.
	 */
	protected abstract String getURIPathName();
	
}
