/*
 * Caches unzipped vis bundles on local disk in a "cache" subfolder of the configured temp folder,
 * with one folder per ID and ETag, named ID_ETag. Three in-memory structures guarded by this
 * object's monitor track the cache: the current ETag per ID, a read-write lock per ID, and the
 * sorted set of IDs that list walks. store takes the ID's write lock, unpacks the zip only when
 * the ETag is new or its folder is missing, and records the ETag last, so get and list see a
 * folder only once unpacking has finished. Changing the configured temp folder makes every
 * recorded entry forgotten.
 */
package com.ibm.ba.vis.vgs.gallery.cache;

import com.ibm.ba.vis.schema.definition.Rave2Converter;
import com.ibm.ba.vis.schema.definition.Rave2DefinitionConverter;
import com.ibm.ba.vis.vgs.VgsApplicationModule;
import com.ibm.ba.vis.vgs.config.VGSConfiguration;
import com.ibm.ba.vis.vgs.error.GalleryServiceErrorCode;
import com.ibm.ba.vis.vgs.error.GalleryServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

public class LocalCacheManager implements CacheManager {
	
	private static final String CACHE_FOLDER_NAME = "cache";	

	private static LocalCacheManager instance;
	
	private final VGSConfiguration config;
	/**
	 * Current ETag per ID; an ID with no entry here is treated as not cached.
	 */
	private final Map<String,String> eTagMap;
	/**
	 * Created by getWriteLock and dropped by remove or clearAll; an ID without a lock has no
	 * readable ETag.
	 */
	private final Map<String,ReadWriteLock> cacheLocks;
	/**
	 * Sorted, so list returns bundles in ID order; an ID enters this set when its write lock is
	 * first created.
	 */
	private final SortedSet<String> bundleIds;
	private volatile File cacheTempFolder;
	
	LocalCacheManager(){
		this(VGSConfiguration.getInstance());
	}
	
	LocalCacheManager(VGSConfiguration config){
		this.config = config;
		this.eTagMap = new HashMap<String, String>();
		this.cacheLocks = new HashMap<String, ReadWriteLock>();
		this.bundleIds = new TreeSet<String>();
	}
	
	@Override
	public String getETag(String visId) {
		String etag = null;
		Lock readLock = getReadLock(visId);
		// No lock means the ID was never stored or has been removed, so null is returned without
		// locking.
		if (readLock != null) {	
			readLock.lock();
			try {
				synchronized (this) {
					etag = eTagMap.get(visId);
				}
			} finally {
				readLock.unlock();
			}
		}
		return etag;
	}

	@Override
	public List<File> list(int startIndex, int pageSize) throws IOException {
		checkAccess(getTempFolder());
		ResultPage<File> bundles = new ResultPage<File>(pageSize, startIndex);
		List<String> ids;
		synchronized (this) {
			// The IDs are copied under the monitor so that store and remove can change bundleIds
			// while the loop runs.
			ids = new ArrayList<String>(bundleIds);
		}
		for (String visId : ids) {
			File bundle = get(visId);
			// An ID with no ETag yet, such as one whose first store is still unpacking, gives null
			// and is skipped; the walk ends at the first bundle that add refuses.
			if (bundle != null && !bundles.add(bundle)) {
				break;
			}
		}
		return bundles;
	}
	
	@Override
	public File get(String visId) throws IOException {
		checkAccess(getTempFolder());
		File bundleFolder = null;
		String etag = getETag(visId);
		if (etag != null) {
			// The folder for the recorded ETag is returned without checking that it still exists
			// on disk.
			bundleFolder = getBundleFolder(visId, etag);
		}
		return bundleFolder;
	}
	
	@Override
	public void store(String visId, String etag, InputStream contentStream) throws IOException 
	{
		checkAccess(getTempFolder());		
		Lock writeLock = getWriteLock(visId);	
		writeLock.lock();
		try {
			// Unpacking is skipped when the recorded ETag equals etag and its folder exists.
			// Example: with "ab" recorded, an incoming "ab" does nothing, while an incoming "cd"
			// unpacks into ID_cd.
			if ( isNewOrUncached(visId, etag) ) {	
				String newEtag = validateEtag(etag);
				ZipInputStream zis = getCompressedStream( contentStream );
				File bundleFolder = getBundleFolder(visId, newEtag);
				// uncompress closes zis, and with it contentStream.
				CompressionUtil.uncompress(zis, bundleFolder);
				updateRave2Bundle(bundleFolder);
				// The ETag is recorded only after unpacking and the definition step succeed; if
				// either throws, the previously recorded ETag stays current.
				putEtag(visId, newEtag);
			}
		} finally {	
			IOUtils.closeQuietly(contentStream);
			writeLock.unlock();		
		}
	}

	private void updateRave2Bundle(File bundleFolder) throws IOException 
	{					
		// Only a bundle folder holding a single directory whose name starts with "rave-library"
		// gets a generated definition.xml, placed next to that directory.
		String rave2BundleName  = getRave2bundleName(bundleFolder);		
		if (rave2BundleName != null) {
			generateRave2BundleDefinition(bundleFolder, rave2BundleName);
		}
	}
	
	private void generateRave2BundleDefinition(File bundleFolder, String rave2BundleName) throws IOException 
	{	
		Rave2Converter converter = new Rave2DefinitionConverter("en");
		InputStream definitionStreamIn = converter.convert(rave2BundleName);
				
		File targetFile = new File(bundleFolder.getAbsolutePath() + "/" + "definition.xml");	
		OutputStream definitionStreamOut = new FileOutputStream(targetFile);
		try {
			IOUtils.copy(definitionStreamIn, definitionStreamOut);
			definitionStreamIn.close();
			definitionStreamOut.close();
		} finally {
			IOUtils.closeQuietly(definitionStreamIn);
			IOUtils.closeQuietly(definitionStreamOut);
		}
	}

	/**
	 * Retrieves an existing rave2 bundle which contains a single folder. Returns null if no suitable bundle is found. 
	 * @return name of bundle or null if no rave2 bundle
	 */
	private String getRave2bundleName(File bundleFolder) {
		String bundleName = null;
		if ( bundleFolder != null &&
		 	 bundleFolder.listFiles() != null &&
		 	 bundleFolder.listFiles().length == 1 &&
		 	 bundleFolder.listFiles()[0].isDirectory() &&
		 	 bundleFolder.listFiles()[0].getName().startsWith("rave-library")) {
			bundleName = bundleFolder.listFiles()[0].getName();
		}
		return bundleName;
	}
	
	@Override
	public void remove(String visID) throws IOException 
	{
		// Only IDs with a recorded ETag are removed; other IDs return without touching the disk.
		if ( getETag(visID) != null ) {
			Lock writeLock = getWriteLock(visID);	
			writeLock.lock();
			try {
				File tempFolder = getTempFolder();  
				File[] visVersions = tempFolder.listFiles(new FileStartsWithFilter(visID));
				if (visVersions != null) {
					for (File version: visVersions) {
						FileUtils.deleteQuietly(version);
					}	
				}	
			} finally {
				// The ID is dropped from all three structures even when listing or deleting the
				// files throws.
				removeFromInternalCache(visID);
				writeLock.unlock();
			}	
		}	
	}
	
	@Override
	public void removeQuietly(String visID) 
	{
		// Null IDs are ignored, and an IOException, such as the one for an unconfigured temp
		// folder, is swallowed.
		if (visID != null) {
			try {
				remove(visID);
			} catch (IOException ignore) {}
		}
	}	
	
	private synchronized void removeFromInternalCache(String visID)
	{
		eTagMap.remove(visID);
		cacheLocks.remove(visID);
		bundleIds.remove(visID);
	}
	
	@Override
	public synchronized void clear() {
		clearAll();
		try {
			// Deletes the whole cache folder, which getTempFolder has just recreated if it was
			// missing; a failure is logged, not thrown.
			FileUtils.forceDelete( getTempFolder() );
		} catch (IOException e) {
			GalleryServiceException gse = new GalleryServiceException(GalleryServiceErrorCode.failedToClearLocalCache, e );
			getLog().error( gse );
		}
	}
	
	private String validateEtag(String etag) {
		String newEtag = etag;
		if (StringUtils.isEmpty(newEtag)) {
			// An empty or null ETag becomes a random UUID without dashes, so each such store
			// unpacks a fresh folder.
			newEtag = StringUtils.remove(UUID.randomUUID().toString(), '-');
		}
		return newEtag;
	}
	
	/**
	 * Returns null instead of creating a lock, so reads never register an ID.
	 */
	private synchronized Lock getReadLock(String visId) {
		ReadWriteLock readWriteLock = cacheLocks.get(visId);
		if (readWriteLock != null) {
			return readWriteLock.readLock();
		}
		return null;
	}

	private synchronized Lock getWriteLock(String visId) {
		ReadWriteLock readWriteLock = cacheLocks.get(visId);
		// The lock is created under this manager's monitor so concurrent writers of one ID share it.
		// The ID also enters bundleIds at this point.
		if (readWriteLock == null) {
			readWriteLock = new ReentrantReadWriteLock();
			cacheLocks.put(visId, readWriteLock);
			bundleIds.add(visId);
		} 
		return readWriteLock.writeLock();
	}
	
	private ZipInputStream getCompressedStream(InputStream contentStream) {
		ZipInputStream zis;
		if (contentStream instanceof ZipInputStream) {
			zis = (ZipInputStream) contentStream;
		} else {
			zis = new ZipInputStream(contentStream);
		}
		return zis;
	}

	private boolean isNewOrUncached(String visId, String etag)
			throws IOException {
		String oldEtag = getETag(visId);				
		// An ID also counts as new when its recorded folder is no longer on disk, so the content
		// is unpacked again.
		boolean isNew = StringUtils.isEmpty(oldEtag) || !getBundleFolder(visId, oldEtag).exists();
		return isNew || (!StringUtils.isEmpty(visId) && !oldEtag.equals(etag));
	}

	private File getBundleFolder(String visId, String etag) throws IOException {
		// Each '=' in the ETag becomes '.'; for example, ID "bar" with ETag "ab==" gives the
		// folder "bar_ab..".
		String bundleName = visId + "_" + etag.replace('=', '.');
		return new File(getTempFolder(), bundleName);
	}
	
	private File getTempFolder() throws IOException {
		if (config.getTempFolder() == null) {
			throw new IOException("No local cache location has been configured");
		}
		File newTempFolder = new File(config.getTempFolder(), CACHE_FOLDER_NAME);
		// The configured folder is read on every call; when it differs from the last one, all
		// recorded IDs, ETags and locks are dropped, because their folders live under the old
		// location.
		if(!newTempFolder.equals(cacheTempFolder)){
			cacheTempFolder = newTempFolder;
			clearAll();
		}
		if (!cacheTempFolder.exists()) {
			createCacheTempFolder();
		}		
		return cacheTempFolder;
	}

	private void createCacheTempFolder() {		
		try {
			// Existence is rechecked under the folder object's monitor, so concurrent callers run
			// mkdirs only once.
			synchronized (cacheTempFolder) {
				if (!cacheTempFolder.exists()){
					cacheTempFolder.mkdirs();
				}
			}
		} catch (SecurityException se) {
			throw new GalleryServiceException(GalleryServiceErrorCode.failedToAccessLocalCache, se); 
		}
	}
	
	private synchronized void clearAll() {
		eTagMap.clear();
		cacheLocks.clear();
		bundleIds.clear();			
	}

	private void checkAccess(File file) {
		if (file == null || !file.canWrite()){
			throw new GalleryServiceException(GalleryServiceErrorCode.failedToAccessLocalCache);
		}
	}
	
	private void putEtag(String visId, String etag) {
		if (etag != null) {
			synchronized (this) {
				eTagMap.put(visId, etag);
			}
		}
	}
	
	private Log getLog()
	{
		return VgsApplicationModule.getModuleLog();
	}

	/**
	 * Lazily creates one shared manager from VGSConfiguration.getInstance(); synchronized so that
	 * concurrent first calls create only one.
	 */
	public static synchronized LocalCacheManager getInstance() {
		if (instance == null) {
			instance = new LocalCacheManager();
		}
		return instance;
	}

}
