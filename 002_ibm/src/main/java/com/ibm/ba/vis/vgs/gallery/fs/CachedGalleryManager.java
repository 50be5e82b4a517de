/*
 * Backs the file gallery with a CacheManager: bundle directories, paging and local ETags all come
 * from the cache, and IOExceptions become GalleryServiceExceptions with a service error code.
 * Incoming bundle streams are stored under a random temporary name. Compressed copies are named
 * from the bundle id and its cached ETag, inside a compressed-bundles folder under the configured
 * temp folder that is created on demand.
 */
package com.ibm.ba.vis.vgs.gallery.fs;

import com.ibm.ba.vis.vgs.bundle.DefinitionManager;
import com.ibm.ba.vis.vgs.config.VGSConfiguration;
import com.ibm.ba.vis.vgs.error.GalleryAPIErrorCode;
import com.ibm.ba.vis.vgs.error.GalleryServiceErrorCode;
import com.ibm.ba.vis.vgs.error.GalleryServiceException;
import com.ibm.ba.vis.vgs.gallery.Passport;
import com.ibm.ba.vis.vgs.gallery.UpdateAction;
import com.ibm.ba.vis.vgs.gallery.cache.BundleCache;
import com.ibm.ba.vis.vgs.gallery.cache.CacheManager;
import com.ibm.ba.vis.vgs.gallery.cache.LocalCacheManager;
import com.ibm.ba.vis.vgs.resources.ResourceManagerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

public class CachedGalleryManager extends FileGalleryManager {
	private final CacheManager cacheManager;

	private final VGSConfiguration config;

	public CachedGalleryManager(DefinitionManager definitionManager, ResourceManagerFactory resourceFactory) {
		this(definitionManager, resourceFactory, LocalCacheManager.getInstance(), BundleCache.getInstance(),
				VGSConfiguration.getInstance());
	}

	/**
	 * Takes its collaborators directly; the public constructor passes the LocalCacheManager,
	 * BundleCache and VGSConfiguration singletons.
	 */
	CachedGalleryManager(DefinitionManager definitionManager, ResourceManagerFactory resourceFactory,
			CacheManager cacheManager, BundleCache bundleCache, VGSConfiguration config) {
		super(definitionManager, resourceFactory, bundleCache);
		this.cacheManager = cacheManager;
		this.config = config;
	}

	@Override
	File getBundleDir(String visId) {
		try {
			return cacheManager.get(visId);
		} catch (IOException e) {
			throw new GalleryServiceException(GalleryServiceErrorCode.internalServiceError, e);
		}
	}

	@Override
	List<File> listBundles(int startIndex, int pageSize) {
		try {
			return cacheManager.list(startIndex, pageSize);
		} catch (IOException e) {
			throw new GalleryServiceException(GalleryServiceErrorCode.failedToAccessLocalCache, e);
		}
	}

	@Override
	String getLocalETag(String visId) {
		return cacheManager.getETag(visId);
	}

	@Override
	public String store(Passport passport, InputStream bundleStream, UpdateAction updateAction) {
		// A random UUID with its dashes stripped, 32 hex characters, serves as both the cache key
		// and the returned id.
		String bundleTempName=UUID.randomUUID().toString().replaceAll("[-]", ""); 
		try {
			cacheManager.store(bundleTempName, "temp_version", bundleStream);
			return bundleTempName;
		} catch (GalleryServiceException gse) {
			cacheManager.removeQuietly(bundleTempName);
			throw gse;
		} catch (IOException e) {
			cacheManager.removeQuietly(bundleTempName);
			throw new GalleryServiceException(GalleryAPIErrorCode.invalidBundleFormat, e);
		} finally {
			// The caller's stream is closed here on every path, including success.
			IOUtils.closeQuietly(bundleStream);
		}
	}

	@Override
	File getCompressedBundleFile(String visId) {
		// Dots replace equals signs in the ETag; e.g. id "x" with ETag "a=1" gives the file name
		// "x_a.1.zip".
		String version = cacheManager.getETag(visId).replace('=', '.');
		String fileName = visId + "_" + version + ".zip";
		return new File(getCacheFolder(), fileName);
	}

	/**
	 * Location of the compressed bundles. The path depends on the temp folder
	 * of the configuration; it is created if missing.
	 * 
	 * @return the folder
	 */
	private File getCacheFolder() {
		File cacheFolder = new File(config.getTempFolder(), COMPRESSED_BUNDLES_FOLDER);
		if (!cacheFolder.exists()) {
			cacheFolder.mkdirs();
		}
		return cacheFolder;
	}
}
