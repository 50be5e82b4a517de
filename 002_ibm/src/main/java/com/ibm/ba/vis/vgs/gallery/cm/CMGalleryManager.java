package com.ibm.ba.vis.vgs.gallery.cm;

import com.norbevia.i18n.DateTimeFormat;
import com.norbevia.i18n.TimeZone;
import com.ibm.ba.vis.vgs.VgsApplicationModule;
import com.ibm.ba.vis.vgs.bundle.DefinitionManager;
import com.ibm.ba.vis.vgs.bundle.NullBundle;
import com.ibm.ba.vis.vgs.bundle.VisBundle;
import com.ibm.ba.vis.vgs.config.VGSConfiguration;
import com.ibm.ba.vis.vgs.error.ErrorMessage;
import com.ibm.ba.vis.vgs.error.GalleryAPIErrorCode;
import com.ibm.ba.vis.vgs.error.GalleryServiceErrorCode;
import com.ibm.ba.vis.vgs.error.GalleryServiceException;
import com.ibm.ba.vis.vgs.gallery.GalleryManager;
import com.ibm.ba.vis.vgs.gallery.Passport;
import com.ibm.ba.vis.vgs.gallery.UpdateAction;
import com.ibm.ba.vis.vgs.gallery.cache.CacheManager;
import com.ibm.ba.vis.vgs.gallery.cache.LocalCacheManager;
import com.ibm.ba.vis.vgs.gallery.cache.ResultPage;
import com.ibm.ba.vis.vgs.gallery.fs.CachedGalleryManager;
import com.ibm.ba.vis.vgs.gallery.fs.FileSystemVisBundle;
import com.ibm.ba.vis.vgs.resources.ResourceManagerFactory;
import com.ibm.norbevia.rs.core.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 * An implementation of the {@link GalleryManager} interface backed by the Content Manager catalog.
 * Visualizations are stored inside the "Visualizations" catalog folder, and custom visualizations
 * inside tenant folders below it. Bundle content is cached in the local file system.
 */
public class CMGalleryManager implements GalleryManager {
	
	/** The name of the property holding the tenant ID. */
	final static String TENANTID_PROP = "tenantID";
	/** The name of the property holding the screen tip. */
	final static String DEFAULT_SCREEN_TIP = "defaultScreenTip";
	/** The name of the property holding the description. */
	final static String DEFAULT_DESCRIPTION = "defaultDescription";
	/** The name of the property to turn off the redirection of the content to REPS. */
	final static String REPSREDIRECT_SYSPROP = "com.ibm.ba.vis.vgs.gallery.cm.repsredirect";
	
	/** The search path to the root folder. */
	final static String GALLERY_SEARCHPATH = "/catalog/catalogFolder[@name='Visualizations']";
	/** The prefix of the tenant folders. */
	final static String TENANT_FOLDER_PREFIX = "#";
	/**
	 * Placeholder for the tenant ID; fillSearchPath replaces it together with the prefix and the
	 * quotes around both.
	 */
	final static String TENANT_TOKEN = "#TENANT#";
	/** The search path to the tenant folders. */
	final static String TENANT_GALLERY_SEARCHPATH = "/catalog/catalogFolder[@name='Visualizations']/catalogFolder";
	/** The search path to the folder of a named tenant. */
	final static String TENANT_GALLERY_NAMED_SEARCHPATH = "/catalog/catalogFolder[@name='Visualizations']/catalogFolder[@name='" +
			TENANT_FOLDER_PREFIX + TENANT_TOKEN + "']";
	/** The part of the search path that restricts results to shown and readable objects. */
	final static String VIS_SEARCH_FILTER = "[@shown='true'][permission('read')]";
	/** The search path for the gallery content. */
	final static String GALLERY_CHILDREN = GALLERY_SEARCHPATH + "/visualization" + VIS_SEARCH_FILTER;
	/** The search path for the gallery content of a tenant. */
	final static String TENANT_GALLERY_CHILDREN = GALLERY_SEARCHPATH + "/catalogFolder" + "/visualization" + VIS_SEARCH_FILTER;

	/**
	 * Placeholder for the bundle ID. fillSearchPath replaces it together with its surrounding
	 * single quotes, so the template must keep them.
	 */
	final static String ID_TOKEN = "#ID_TOKEN#";
	/**
	 * The descendant axis (//) finds the bundle both in the root folder and in any tenant folder
	 * below it.
	 */
	final static String VIS_BUNDLE_SEARCHPATH = GALLERY_SEARCHPATH + "//visualization[@name='" + 
		ID_TOKEN + "']" + VIS_SEARCH_FILTER;
	
	/** The names of the properties requested to compute VisBundles in the CM gallery. */
	final static Set<String> BUNDLE_PROPS = new HashSet<String>();

	/** The UTC (GMT) Date formatter. */
   	private static final DateTimeFormat UTC_FORMAT = new DateTimeFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
	
	static {
		// list, getBundle and updateCustomBundleFromCM read these properties from the query
		// results.
		BUNDLE_PROPS.add("storeID");
		BUNDLE_PROPS.add("defaultName");
		BUNDLE_PROPS.add("extensions");
		BUNDLE_PROPS.add("iconURI");
		BUNDLE_PROPS.add("modificationTime");
		BUNDLE_PROPS.add(TENANTID_PROP);
		BUNDLE_PROPS.add(DEFAULT_SCREEN_TIP);
		BUNDLE_PROPS.add(DEFAULT_DESCRIPTION);
		
		// Modification times from CM are parsed as UTC.
		UTC_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

   	/** The local gallery manager caching bundles in the file system. */
   	private final GalleryManager cachedGalleryManager;
	/** The CMClient instance used to connect to Content Manager. */
	private final CMClient cmClient;
	/** The cache manager managing the cached VisBundle's in local file system. */
	private final CacheManager cacheManager;
	/**
	 * Source of the comma-separated "locales" value that filters multilingual names and
	 * descriptions.
	 */
	private final VGSConfiguration config;
	/** The locales the viz. gallery supports. */
	private volatile Set<String> localesSet;
	
	/**
	 * Constructor.
	 * @param definitionManager A reference to the definition manager of the DefinitionService.
	 * @param resourceFactory A reference to the resource manager factory of the ResourceService.
	 */
	public CMGalleryManager(DefinitionManager definitionManager, ResourceManagerFactory resourceFactory) {
		this( new CachedGalleryManager(definitionManager, resourceFactory) );
	}
	/**
	 * Constructor.
	 * @param localGalleryManager The gallery manager used for the local cache.
	 */
	CMGalleryManager(GalleryManager localGalleryManager) {
		this(localGalleryManager, new CMClient(), LocalCacheManager.getInstance(), VGSConfiguration.getInstance());
	}
	
	CMGalleryManager (GalleryManager localGalleryManager, CMClient cmClient, CacheManager cacheManager,
			VGSConfiguration config) {
		this.cachedGalleryManager = localGalleryManager;
		this.cmClient = cmClient;
		this.cacheManager = cacheManager;
		this.config = config;
	}
	
	@Override
	public ResultPage<VisBundle> list( final Passport passport, int startIndex, int pageSize, final String language, final boolean custom ) {
		// Custom listings search only the visualizations inside tenant folders; the plain listing
		// searches only the root folder's direct children.
		final String searchPath = custom ? TENANT_GALLERY_CHILDREN : GALLERY_CHILDREN;
		final Map<String, CMProxyObject> results = cmClient.queryObjects(passport, searchPath, BUNDLE_PROPS, startIndex, pageSize+1); //one additional paging query param to check if there is another page
		return loadBundles(passport, results, startIndex, pageSize, language, custom);
	}
	
	private ResultPage<VisBundle> loadBundles (final Passport passport, Map<String, CMProxyObject> results, int startIndex, int pageSize, final String language, final boolean custom ) {
		final ResultPage<VisBundle> resultPage = new ResultPage<VisBundle>(pageSize, startIndex, false);
		// use of Java 8 parallel streams
		results.entrySet().parallelStream().forEach((b) -> {
			CMProxyObject cmBundleProps = b.getValue();
			VisBundle bundle = getBundle(passport, cmBundleProps, language);
			// add visualization bundle to result if it is of the requested kind
			boolean customViz = bundle instanceof FileSystemVisBundle && bundle.isCustomViz();
			// NullBundle and CorruptedBundleHandle are not FileSystemVisBundle, so they only ever
			// appear in a non-custom listing.
			if ( customViz==custom ){
				if (custom) {
					// Name, description and tenant come from the CM properties and override what
					// the cached content holds.
					updateCustomBundleFromCM( (FileSystemVisBundle)bundle, cmBundleProps);
				}
				resultPage.add(bundle);
			}
		});
		// remove viz bundle duplicates from resultPage
		if (custom) {
			// Deduplication is by bundle ID and runs only after all parallel additions have
			// finished.
			removeDuplicateBundleIds(resultPage);
		}
		return resultPage;
	}
	
	/**
	 * This method reduces possible viz bundle duplicates (if users tenant-prefixed folder contains same visualisations as common folder)
	 * @param resultPage
	 */
	void removeDuplicateBundleIds( ResultPage<VisBundle> resultPage ){
		// Keeps one bundle per ID and prefers one with a non-empty tenant. Example: shared A then
		// tenant A drops the shared one; tenant A then shared A drops the later shared one.
		Map<String, FileSystemVisBundle> idToBundle = new HashMap<>();
		List<VisBundle> toRemove = new ArrayList<>();
		Iterator<VisBundle> iter = resultPage.iterator();
		while(iter.hasNext()){
			// Every entry is a FileSystemVisBundle, because loadBundles only adds custom bundles
			// of that type before calling this.
			FileSystemVisBundle bundle = (FileSystemVisBundle) iter.next();
			String bundleId = bundle.getId();
			if ( idToBundle.get(bundleId) != null ){
				// duplication, either
				// 1) If the first bundle is from a tenant directory remove the later one
				// 2) if first bundle is from common folder, remove first
				if (idToBundle.get(bundleId).getTenant().length()!=0) {
					// A tenant bundle already holds this ID, so this later one is dropped and the
					// map keeps the tenant one.
					toRemove.add(bundle);
					continue;
				}
				// The earlier bundle is a shared one, so it is dropped and this one takes its
				// place in the map.
				toRemove.add(idToBundle.get(bundleId)); 
			}
			idToBundle.put(bundleId, bundle);
		}
		// remove from result page
		for (VisBundle bundle: toRemove) {
			// Removed after the loop so the page is not changed while its iterator is in use.
			resultPage.remove(bundle);
		}
	}

	/**
	 * Updates the cached custom bundle from the information stored in CM.
	 * @param bundle The bundle instance to update.
	 * @param cmBundleProps The bundle's CM properties model.
	 */
	private void updateCustomBundleFromCM(FileSystemVisBundle bundle, CMProxyObject cmBundleProps) {
		bundle.setName(cmBundleProps.getProperty(DEFAULT_SCREEN_TIP));
		bundle.setDescription(cmBundleProps.getProperty(DEFAULT_DESCRIPTION));
		bundle.setTenant(cmBundleProps.getProperty(TENANTID_PROP));
	}

	/**
	 * Used for listings. A missing original becomes a NullBundle and unreadable content becomes a
	 * CorruptedBundleHandle, so one bad entry does not fail the page; other errors propagate.
	 */
	private VisBundle getBundle(Passport passport, CMProxyObject cmProxyObject, String language) {
		String storeID = cmProxyObject.getStoreID();
		String visId = cmProxyObject.getProperty("defaultName");
		VisBundle bundle = null;
		try {
			// Refreshes the local cache before reading it. The cache is keyed by storeID, not by
			// the visualization name.
			loadBundle(passport, storeID, visId);
			bundle = cachedGalleryManager.get(passport,  storeID, language);
			String modDateString = cmProxyObject.getProperty("modificationTime");
			updateBundleModificationDate(bundle, modDateString);
		} catch (GalleryServiceException gse) {
			if (Status.NOT_FOUND.equals(gse.getStatus())) { //original bundle e.g. for alias not there
				bundle = new NullBundle();
			} else if (Status.BAD_REQUEST.equals(gse.getStatus())) { 
				ErrorMessage errorMessage = new ErrorMessage(GalleryServiceErrorCode.corruptedCMBundle );
				errorMessage.addParameter("storeID", storeID +  " (" + visId + ")");
				gse.addError(errorMessage);
				getLog().warn(gse.getMessage(), gse);
				// corrupted bundle
				bundle = new CorruptedBundleHandle(storeID);
			} else {
				throw gse;
			}
		}
		return bundle;
	}
	
	/**
	 * Downloads content only when CM reports a change since the cached ETag. The response is
	 * released on every path, including a failed store.
	 */
	private void loadBundle(Passport passport, String storeID, String visId) {
		ResponseEntity responseEntity = requestData(passport, storeID, visId);
		
		try {
			if (responseEntity.isModified()) {
				// The new ETag is stored with the content so the next request can be conditional.
				String newEtag = responseEntity.getHeaderValue("ETag");
				cacheManager.store(storeID, newEtag, responseEntity.getBodyStream());
			}
		} catch (IOException e) {
			throw new GalleryServiceException(GalleryServiceErrorCode.internalServiceError, e);
		} finally {
			responseEntity.release();
		}
	}

	private ResponseEntity requestData(Passport passport, String storeID, String visId) {
		try {
			String eTag = cacheManager.getETag(storeID);
			return cmClient.requestObjectData(passport, storeID, eTag);
		} catch (GalleryServiceException e) {
			// A missing object also gets the API not-found error naming the visualization.
			if (Status.NOT_FOUND.equals(e.getStatus())) {
				ErrorMessage errorMessage = new ErrorMessage(GalleryAPIErrorCode.requestedBundleNotFound);
				errorMessage.addParameter("bundleId", visId);
				e.addError(errorMessage);
			}
			
			throw e;
		}
	}

	/**
	 * Updates bundle modification time stamp
	 * @param bundle
	 * @param modDateString
	 */
	private void updateBundleModificationDate(VisBundle bundle, String modDateString) {
		// Does nothing when the bundle is null or CM gave no time. The raw string is kept even if
		// parsing then fails.
		if (bundle != null && StringUtils.isNotEmpty(modDateString)) {
			bundle.setLastUpdatedAsString(modDateString);
			try {
				Date modDate = UTC_FORMAT.parse(modDateString.trim()).getTime();
				bundle.setLastUpdated(modDate);
			} catch (Exception e) {
				// A malformed time fails the whole request instead of leaving the bundle undated.
				throw new RuntimeException(e);
			}
		}
	}
	
	@Override
	public VisBundle get(Passport passport, String visId, String lang) {
		VisBundle bundle = null;
		// A null path means the ID holds both quote kinds and cannot be searched, so it is
		// reported as not found.
		String bundleSearchPath = fillSearchPath(VIS_BUNDLE_SEARCHPATH, ID_TOKEN, visId);
		if (bundleSearchPath == null) {
			ErrorMessage errorMessage = new ErrorMessage(GalleryAPIErrorCode.requestedBundleNotFound);
			errorMessage.addParameter("bundleId", visId);
			throw new GalleryServiceException(errorMessage);
		}
		// search the bundle in the gallery folder and in the tenant folders
		// Two results suffice: the root folder holds at most one bundle of this ID, so any second
		// result comes from a tenant folder.
		Map<String, CMProxyObject> queryResults = cmClient.queryObjects(passport, bundleSearchPath, BUNDLE_PROPS, 0, 2);
		Iterator<CMProxyObject> entryIterator = queryResults.values().iterator();	
		if (entryIterator.hasNext()) {
			// if for some reason there are bundles with same id, give preference to tenant folder bundle
			CMProxyObject cmBundle = entryIterator.next();
			while (entryIterator.hasNext() && cmBundle.getProperty( TENANTID_PROP ).length()==0 ) {
				cmBundle = entryIterator.next();
			}
			bundle = getBundle(passport, visId, lang, cmBundle);
		} else {		
			ErrorMessage errorMessage = new ErrorMessage(GalleryAPIErrorCode.requestedBundleNotFound);
			errorMessage.addParameter("bundleId", visId);
			throw new GalleryServiceException(errorMessage);
		}
		return bundle;
	}
	
	/**
	 * Unlike the listing variant, errors propagate here, and the content URI may be pointed at the
	 * repository service.
	 */
	private VisBundle getBundle ( Passport passport, String visId, String lang, CMProxyObject cmProxyObject) {
		String storeID = cmProxyObject.getStoreID();
		loadBundle(passport, storeID, visId);
		VisBundle bundle = cachedGalleryManager.get(passport, storeID, lang);
		String modDateString = cmProxyObject.getProperty("modificationTime");
		updateBundleModificationDate(bundle, modDateString);
		
		if (isRedirectToRepsEnabled()) {
			// Example: storeID abc gives the relative URI repository/sid/cm/oid/abc/content.
			String contentPath = "repository/sid/cm/oid/" + storeID + "/content";
			URI contentURI = URI.create(contentPath);
			bundle.setContentURI(contentURI);
		}
		return bundle;
	}

	/**
	 * @return true if a redirect to content in reps should be supported.
	 */
	private boolean isRedirectToRepsEnabled() {
		// Unset means on. Any value other than "true", ignoring case, turns redirection off.
		return Boolean.valueOf(System.getProperty(REPSREDIRECT_SYSPROP, "true"));
	}
	
	@Override
	public String store(Passport passport, InputStream bundleStream, UpdateAction updateAction) {
		// Steps run in order: capability check, local validation into a temporary cache entry,
		// existence check, target folder, permission check, upload.
		String bundleTempName = null;	
		File compressedBundle = null;
		InputStream upStream = null;
		try {
			
			// Administration portal access is required, plus either portal administration or
			// visualization management. Only the second check's failure reaches the caller.
			try {
				// try to access to AdminPortal
				checkCapabilities(passport, "canUseAdministrationPortal", "canUsePortalAdministrationTool");
			} catch (GalleryServiceException e) {
				// try to use capability for ABAC
					checkCapabilities(passport, "canUseAdministrationPortal", "canManageVisualizations");
			} catch (Exception e) {
				throw e;
			}
	
			// let the local gallery manager check the validity of the bundle and store it in the local cache
			bundleTempName = cachedGalleryManager.store(passport, bundleStream, updateAction);
			
			// check if bundle already exists
			VisBundle visBundle = getBundleFromCache(bundleTempName);
			// With FAIL, an existing bundle of the same ID anywhere under the gallery, tenant
			// folders included, rejects the upload before anything is written.
			if ( updateAction.equals(UpdateAction.FAIL) ){
				String bundleSearchPath = fillSearchPath(VIS_BUNDLE_SEARCHPATH, ID_TOKEN, visBundle.getId());
				if (bundleSearchPath == null) {
					// An ID holding both quote kinds cannot be searched, so it is treated as a
					// malformed bundle.
					throw new GalleryServiceException(GalleryAPIErrorCode.invalidBundleFormat);
				}
				Map<String, CMProxyObject> queryResults = cmClient.queryObjects(passport, bundleSearchPath, BUNDLE_PROPS, 0, 1);
				Iterator<CMProxyObject> entryIterator = queryResults.values().iterator();
				if (entryIterator.hasNext()) {
					ErrorMessage errorMessage = new ErrorMessage(GalleryAPIErrorCode.bundleAlreadyExists);
					errorMessage.addParameter("bundleId", visBundle.getId());
					throw new GalleryServiceException(errorMessage);
				}
			}
			
			// custom visualizations are stored in the tenant's own folder
			String searchPath = GALLERY_SEARCHPATH;
			// Shared bundles go into the root folder with an empty tenant.
			String tenantID = "";
			boolean isCustom = visBundle.isCustomViz();
			if ( isCustom ) {
				tenantID = getUserTenantID(passport);
				// Example: tenant t1 turns the template's '##TENANT#' into '#t1'.
				searchPath = fillSearchPath(TENANT_GALLERY_NAMED_SEARCHPATH, TENANT_FOLDER_PREFIX + TENANT_TOKEN,
						TENANT_FOLDER_PREFIX + tenantID);
				if (searchPath == null) {
					// A tenant ID holding both quote kinds cannot name a folder and is reported as
					// missing rights.
					throw new GalleryServiceException(GalleryAPIErrorCode.insufficientAccessRights);
				}
			}
			// get the storeID of the target catalog folder, creating a tenant folder if needed
			String catalogStoreID = getVisCatalogStoreID(passport, isCustom, searchPath, tenantID);
			//check write and traverse permissions on the catalog folder
			checkPermissions(passport,catalogStoreID, CMPermissions.WRITE, CMPermissions.TRAVERSE);
			compressedBundle = new File( visBundle.getContentURI() ); //the contract is that in this case this property holds the file instance
			upStream = new FileInputStream(compressedBundle);
			//store bundle inside the target folder
			storeBundleInCM( passport, visBundle, upStream, updateAction, searchPath);
			return visBundle.getId();
		} catch (IOException e) {
			throw new GalleryServiceException(GalleryServiceErrorCode.internalServiceError, e);
		} finally {
			IOUtils.closeQuietly(upStream);
			FileUtils.deleteQuietly(compressedBundle);
			// Removes the temporary entry from validation; storeBundleInCM has already cached the
			// upload under its storeID.
			cacheManager.removeQuietly(bundleTempName);
		}
	}
	
	/**
	 * Replaces a quoted token in a search path with a string literal holding the given value.
	 * @param template The search path containing the token enclosed in single quotes.
	 * @param token The token to replace.
	 * @param value The value of the literal.
	 * @return The search path, or null if the value cannot be expressed as a literal.
	 */
	private static String fillSearchPath(String template, String token, String value) {
		// Example: a'b gives the literal "a'b"; a value holding both quote kinds yields null.
		String literal;
		if (value.indexOf('\'') < 0) {
			literal = "'" + value + "'";
		} else if (value.indexOf('"') < 0) {
			literal = "\"" + value + "\"";
		} else {
			return null;
		}
		// Only the token with its single quotes is replaced, so the template must quote it exactly
		// that way.
		return template.replace("'" + token + "'", literal);
	}
	
	/**
	 * Verifies whether the caller has all of the specified capabilities.
	 * @param passport The caller's Passport.
	 * @param capabilities The names of the capabilities.
	 */
	private void checkCapabilities(Passport passport, String... capabilities) {
		boolean hasCapabilities = cmClient.hasCapabilities(passport, capabilities);
		if (!hasCapabilities) {
			throw new GalleryServiceException(GalleryAPIErrorCode.insufficientCapabilities);
		}
	}
	
	/**
	 * Verifies whether the caller has all of the specified permission.
	 * @param passport The caller's Passport.
	 * @param storeID The StoreID of the CM object to check.
	 * @param permissions The permissions to check for.
	 * @throws IOException
	 */
	private void checkPermissions(Passport passport, String storeID, CMPermissions... permissions) throws IOException {
		boolean hasPermissions = cmClient.hasPermissions(passport, storeID, permissions);
		if (!hasPermissions) {
			throw new GalleryServiceException(GalleryAPIErrorCode.insufficientAccessRights);
		}
	}

	/**
	 * Gets the store ID of the Visualizations folder, creates one if requested and not existing yet
	 * @param passport
	 * @param isCustom
	 * @param searchPath
	 * @param tenantID
	 * @return
	 * @throws IOException
	 */
	String getVisCatalogStoreID(Passport passport, boolean isCustom, String searchPath, String tenantID)
			throws IOException {
		String catalogStoreID;
		// The result map is keyed by storeID, so its first key is the folder's storeID.
		Map<String, CMProxyObject> qResult = cmClient.queryObjects(passport, searchPath, BUNDLE_PROPS, 0, 1);
		if (qResult.size() > 0) {
			catalogStoreID = qResult.keySet().iterator().next();
		} else {
			// Only tenant folders are created on demand. A missing or unreadable root folder
			// counts as missing rights.
			if (isCustom) {
				catalogStoreID = createTenantCatalogFolder(passport, searchPath, tenantID);
				
			} else {
				throw new GalleryServiceException(GalleryAPIErrorCode.insufficientAccessRights);
			}
		}
		
		return catalogStoreID;
	}

	/**
	 * Creates tenant-owned catalog folder in the common Visualizations folder
	 * @param passport
	 * @param searchPath
	 * @param tenantID
	 * @return
	 * @throws IOException
	 */
	private String createTenantCatalogFolder(Passport passport,
			String searchPath, String tenantID) throws IOException {
		String catalogStoreID;
		// folder does not exist yet
		Map<String, Object> properties = new HashMap<>(4,1f);
		properties.put("objectClass", "catalogFolder");
		properties.put("name", TENANT_FOLDER_PREFIX+tenantID);
		
		try {
			// FAIL makes a folder created concurrently surface as CONFLICT instead of being
			// overwritten.
			catalogStoreID = cmClient.store(passport, GALLERY_SEARCHPATH, properties, null, null, UpdateAction.FAIL);
		} catch (GalleryServiceException gse) {
			//folder exists now
			if (Status.CONFLICT.equals(gse.getStatus())) { 
				// Another request created the folder in the meantime, so its storeID is looked up
				// again.
				catalogStoreID = getVisCatalogStoreID(passport, true, searchPath, tenantID);
			} else {
				// Any other failure is reported as missing rights.
				throw new GalleryServiceException(GalleryAPIErrorCode.insufficientAccessRights);
			}
		}
		return catalogStoreID;
	}
	
	/**
	 * Loads the bundle from the local cache.
	 * @param visId The ID of the bundle.
	 * @return The bundle instance.
	 */
	private VisBundle getBundleFromCache(String visId) {
		VisBundle bundle = null;
		try {
			// The argument is the temporary cache name returned by the local store, not the bundle
			// ID.
			bundle = cachedGalleryManager.get(null, visId, "en");
		}  catch (GalleryServiceException gse) {
			// Any failure to load the just-stored bundle is reported as an invalid bundle format.
			gse.addError(GalleryAPIErrorCode.invalidBundleFormat);
			throw gse;
		} catch (Exception e) {
			throw new GalleryServiceException(GalleryAPIErrorCode.invalidBundleFormat, e);
		}
		return bundle;
	}
	
	private void storeBundleInCM(Passport passport, VisBundle visBundle, InputStream upStream,
			UpdateAction updateAction, String searchPath) throws IOException {
		Map<String, Object> properties = new HashMap<>(4,1f);
		properties.put("objectClass", "visualization");
		properties.put("name", visBundle.getId());
		properties.put("extensions", visBundle.getType());
		properties.put("iconURI", visBundle.getIcon());
		properties.put("description", visBundle.getDescription("en"));
		// Names and descriptions are sent only for bundle languages that are also configured
		// locales.
		Set<String> langs = visBundle.getLanguages();
		List<MLString> mlDescription = getMlDescription(visBundle, langs);
		properties.put("description", mlDescription);
		List<MLString> mlName = getMlName(visBundle, langs);
		properties.put("screenTip", mlName);
		
		// store bundle in CM
		String bundleStoreID = null;
		try {
			bundleStoreID = cmClient.store(passport, searchPath, properties, upStream, "application/zip", updateAction);
		} catch (GalleryServiceException gse) {
			if (Status.CONFLICT.equals(gse.getStatus())) {
				ErrorMessage errorMessage = new ErrorMessage(GalleryAPIErrorCode.bundleAlreadyExists);
				errorMessage.addParameter("bundleId", visBundle.getId());
				gse.addError(errorMessage);
			}
			throw gse;
		}
		
		// load ETAG and loadBundle
		loadBundle(passport, bundleStoreID, visBundle.getId());
	}
	
	private interface ValueHandle {
		String getValue(String lang);
	}

	private List<MLString> getMlName(VisBundle visBundle,
			Set<String> langs) {
		return getMlValue(new ValueHandle() {
			
			@Override
			public String getValue(String lang) {
				return visBundle.getName(lang);
			}
		}, langs);	
	}
	
	private List<MLString> getMlDescription(VisBundle visBundle,
			Set<String> langs) {
		return getMlValue(new ValueHandle() {
			
			@Override
			public String getValue(String lang) {
				return visBundle.getDescription(lang);
			}
		}, langs);		
	}
	
	private List<MLString> getMlValue(ValueHandle handle,
			Set<String> langs) {
		List<MLString> mlValue = new ArrayList<MLString>(
				langs.size());
		Set<String> locales = getConfiguredLocales();

		for (String lang : langs) {
			// Normalised before matching; for example en_US becomes en-us. The original form is
			// still used to read the value.
			String localeString = lang.toLowerCase(Locale.ROOT).replace('_', '-');

			if (locales.contains(localeString)) {
				String value = handle.getValue(lang);
				// Empty values are left out.
				if (StringUtils.isNotEmpty(value)) {
					mlValue.add(new MLString(localeString, value));
				}
			}
		}
		return mlValue;
	}

	private Set<String> getConfiguredLocales() {
		// Built lazily, and an empty set is rebuilt on each call. Entries are not trimmed, so the
		// configured list must be lower case, hyphenated and without spaces.
		if (localesSet == null || localesSet.isEmpty()) {
			String locales = config.getValue("locales");
			String[] localesArray = StringUtils.split(locales, ',');
			localesSet = new HashSet<String>(Arrays.asList(localesArray));
		}

		return localesSet;
	}

	private Log getLog() {
		return VgsApplicationModule.getModuleLog();
	}
	
	/**
	 * @param bundleName The bundle name to get the ETag for.
	 * @return The ETag of the stored bundle; always the fixed version tag.
	 */
	private String getETag(String bundleName) {
		return "version=" + 1;
	}
	
	/**
	 * Gets the tenant id of the calling user
	 * @param passport
	 * @return
	 */
	private String getUserTenantID( final Passport passport ){
		Set<String> props = new HashSet<>(Arrays.asList(new String[]{"tenantID"}));
		// Queries the ~ path with the caller's passport and reads tenantID from the first result.
		Map<String, CMProxyObject> queryResults = cmClient.queryObjects(passport, "~", props, 0, 1);
		return queryResults.entrySet().iterator().next().getValue().getProperty("tenantID");
	}
	
}
