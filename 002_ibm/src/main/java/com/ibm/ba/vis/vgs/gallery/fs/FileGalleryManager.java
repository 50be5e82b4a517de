/*
 * Serves gallery reads over bundles kept as directories, and leaves it to subclasses where
 * directories, ETags and zip files live. Listing loads each returned directory and keeps those
 * whose custom flag matches the request. get serves bundles from a BundleCache keyed by id and
 * local ETag. On a miss it loads the directory, sets version, store id and the URI of a zip of its
 * content, then caches the bundle. Zip creation is guarded by per-id read and write locks from a
 * LockManager.
 */
package com.ibm.ba.vis.vgs.gallery.fs;

import com.ibm.ba.vis.vgs.bundle.DefinitionManager;
import com.ibm.ba.vis.vgs.bundle.VisBundle;
import com.ibm.ba.vis.vgs.error.ErrorMessage;
import com.ibm.ba.vis.vgs.error.GalleryAPIErrorCode;
import com.ibm.ba.vis.vgs.error.GalleryServiceErrorCode;
import com.ibm.ba.vis.vgs.error.GalleryServiceException;
import com.ibm.ba.vis.vgs.gallery.GalleryManager;
import com.ibm.ba.vis.vgs.gallery.Passport;
import com.ibm.ba.vis.vgs.gallery.cache.BundleCache;
import com.ibm.ba.vis.vgs.gallery.cache.CompressionUtil;
import com.ibm.ba.vis.vgs.gallery.cache.LockManager;
import com.ibm.ba.vis.vgs.gallery.cache.ResultPage;
import com.ibm.ba.vis.vgs.resources.ResourceManagerFactory;
import com.ibm.norbevia.rs.core.Status;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.Lock;

abstract class FileGalleryManager implements GalleryManager {
	/**
	 * CachedGalleryManager resolves this folder under the configured temp folder.
	 */
	static final String COMPRESSED_BUNDLES_FOLDER = "cache/.compressed";
	static final String IMAGES_FOLDER = "images/";

	private final BundleCache bundleCache;
	private final BundleFactory bundleFactory;
	private final LockManager lockManager;

	FileGalleryManager(DefinitionManager definitionManager, ResourceManagerFactory resourceFactory,
			BundleCache bundleCache) {
		this(new BundleFactory(definitionManager, resourceFactory), bundleCache);
	}

	FileGalleryManager(BundleFactory bundleFactory, BundleCache bundleCache) {
		this(bundleFactory, bundleCache, new LockManager());
	}

	FileGalleryManager(BundleFactory bundleFactory, BundleCache bundleCache, LockManager lockManager) {
		this.bundleFactory = bundleFactory;
		this.bundleCache = bundleCache;
		this.lockManager = lockManager;
	}

	@Override
	public ResultPage<VisBundle> list(Passport passport, int startIndex, int pageSize, String language,
			boolean custom) {
		// Requests one entry beyond pageSize. Non-directories and bundles whose custom flag
		// differs are skipped, so the page can hold fewer bundles than were fetched.
		List<File> bundleDirs = listBundles(startIndex, pageSize + 1);
		ResultPage<VisBundle> bundles = new ResultPage<VisBundle>(pageSize, startIndex, false);
		for (File directory : bundleDirs) {
			if (directory.isDirectory()) {
				VisBundle bundle = loadBundle(directory);
				if (bundle.isCustomViz() == custom) {
					bundles.add(bundle);
				}
			}
		}
		return bundles;
	}

	@Override
	public VisBundle get(Passport passport, String visId, String lang) {
		try {
			String localEtag = getLocalETag(visId);
			// The lookup is keyed by id and the current local ETag; null means a miss, which
			// triggers loading from disk.
			VisBundle bundle = bundleCache.get(visId, localEtag);
			if (bundle == null) {
				File bundleDir = getBundleDir(visId);
				bundle = loadBundle(bundleDir);
				bundle.setVersion(localEtag);
				bundle.setStoreId(visId);
				// The zip is made to exist before its URI is recorded on the bundle.
				File compressedBundle = getCompressedBundle(visId);
				bundle.setContentURI(compressedBundle.toURI());
				bundleCache.put(bundle, localEtag);
			}
			return bundle;
		} catch (GalleryServiceException gse) {
			// Only NOT_FOUND failures get an extra requestedBundleNotFound message naming the
			// bundle id; every failure is rethrown as the same exception.
			if (Status.NOT_FOUND.equals(gse.getStatus())) {
				ErrorMessage errorMsg = new ErrorMessage(GalleryAPIErrorCode.requestedBundleNotFound);
				errorMsg.addParameter("bundleId", visId);
				gse.addError(errorMsg);
			}
			throw gse;
		}
	}

	abstract File getCompressedBundleFile(String visId);

	private File getCompressedBundle(String visId) {
		File compressedBundle = getCompressedBundleFile(visId);
		try {
			// A cheap existence check under the read lock comes first; compression under the write
			// lock happens only when the file is missing.
			if (!contentExists(visId, compressedBundle)) {
				compressBundleContent(visId, compressedBundle);
			}
			return compressedBundle;
		} catch (IOException e) {
			throw new GalleryServiceException(GalleryServiceErrorCode.internalServiceError, e);
		}
	}

	private boolean contentExists(String visId, File compressedBundle) {
		Lock readLock = lockManager.getReadLock(visId);
		try {
			readLock.lock();
			return compressedBundle.exists();
		} finally {
			readLock.unlock();
		}
	}

	private void compressBundleContent(String visId, File compressedBundle) throws IOException {
		Lock writeLock = lockManager.getWriteLock(visId);
		try {
			writeLock.lock();
			// Checked again under the write lock because another thread may have created the zip
			// after the read check; without this, the same bundle would be compressed twice.
			if (!compressedBundle.exists()) {
				CompressionUtil.compress(getBundleDir(visId), compressedBundle);
			}
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Each call builds and loads a new bundle through BundleFactory without consulting the cache,
	 * so list reads every bundle from disk.
	 */
	VisBundle loadBundle(File bundleDir) {
		return bundleFactory.create(bundleDir);
	}

	abstract String getLocalETag(String visId);

	abstract File getBundleDir(String visId);

	abstract List<File> listBundles(int startIndex, int pageSize);

}
