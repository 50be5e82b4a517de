/*
 * Serves gallery bundles stored as one directory per bundle under a root directory, building on
 * FileGalleryManager. Listing pages through the sorted, non-hidden subdirectories of the root.
 * store unpacks an uploaded zip into a temporary directory and loads it to learn the bundle id. It
 * then moves that directory to one named after the id, either replacing or refusing an existing
 * bundle. Compressed copies of bundles are cached under a hidden .cache/.compressed directory of
 * the root, which the listing filter skips, and store deletes a bundle's cached zip whenever it
 * replaces that bundle.
 */
package com.ibm.ba.vis.vgs.gallery.fs;

import com.ibm.ba.vis.vgs.bundle.DefinitionManager;
import com.ibm.ba.vis.vgs.bundle.VisBundle;
import com.ibm.ba.vis.vgs.error.ErrorMessage;
import com.ibm.ba.vis.vgs.error.GalleryAPIErrorCode;
import com.ibm.ba.vis.vgs.error.GalleryServiceException;
import com.ibm.ba.vis.vgs.gallery.Passport;
import com.ibm.ba.vis.vgs.gallery.UpdateAction;
import com.ibm.ba.vis.vgs.gallery.cache.BundleCache;
import com.ibm.ba.vis.vgs.gallery.cache.CompressionUtil;
import com.ibm.ba.vis.vgs.gallery.cache.ResultPage;
import com.ibm.ba.vis.vgs.resources.ResourceManagerFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * A VisBundle provider that locates VisBundles on a file system.
 */
public class FileSystemGalleryManager extends FileGalleryManager {

	/**
	 * Read once when the class loads; a relative default is resolved against the process working
	 * directory.
	 */
	private static final String BUNDLE_DIR = System.getProperty(
			"com.ibm.ba.vis.vgs.bundledir",
			"../webapps/p2pd/WEB-INF/visBundles");
	private final File galleryRoot;

	/**
	 * Default constructor, using the shared bundle cache and the configured bundle directory.
	 * 
	 * @param definitionManager
	 * @param resourceFactory
	 */
	public FileSystemGalleryManager(DefinitionManager definitionManager,
			ResourceManagerFactory resourceFactory) {
		this(definitionManager, resourceFactory, BundleCache.getInstance(),
				BUNDLE_DIR);
	}

	/**
	 * Package private constructor.
	 * 
	 * @param definitionManager
	 * @param resourceFactory
	 * @param cache
	 * @param bundleDir
	 */
	FileSystemGalleryManager(DefinitionManager definitionManager,
			ResourceManagerFactory resourceFactory, BundleCache cache,
			String bundleDir) {
		super(definitionManager, resourceFactory, cache);
		galleryRoot = new File(bundleDir);

	}

	/**
	 * The id is joined to the root without normalisation, so store checks the canonical parent
	 * before it trusts an id read from an upload.
	 */
	@Override
	File getBundleDir(String visId) {
		return new File(galleryRoot, visId);
	}

	/**
	 * Sorting by path gives the same order on every call, so startIndex points at the same bundle
	 * across successive pages; a missing or unreadable root makes listFiles return null, which
	 * yields an empty page.
	 */
	@Override
	List<File> listBundles(int startIndex, int pageSize) {
		File root = this.galleryRoot;
		ResultPage<File> bundleList = new ResultPage<>(pageSize, startIndex);
		File[] bundles = root.listFiles(BundleFileFilter.INSTANCE);
		if (bundles != null) {
			Arrays.sort(bundles);
			for (File bundle : bundles) {
				// Scanning stops as soon as the page refuses another entry.
				if (!bundleList.add(bundle)) {
					break;
				}
			}
		}
		return bundleList;
	}

	/**
	 * Store a bundle in the gallery.
	 * 
	 * @param passport
	 * @param bundleStream
	 * @param updateAction
	 * @return the id of the stored bundle
	 */
	@Override
	public String store(Passport passport, InputStream bundleStream,
			UpdateAction updateAction) {

		// A random UUID with its dashes removed (32 hex characters) names the staging directory,
		// so concurrent uploads never share one before the real id is known.
		String bundleTempName = UUID.randomUUID().toString().replaceAll("[-]",
				"");
		File bundleDir = getBundleDir(bundleTempName);
		bundleDir.mkdir();

		try {
			ZipInputStream compressedStream = null;

			if (bundleStream instanceof ZipInputStream) {
				compressedStream = (ZipInputStream) bundleStream;
			} else {
				compressedStream = new ZipInputStream(bundleStream);
			}

			CompressionUtil.uncompress(compressedStream, bundleDir);
			VisBundle visBundle = loadBundle(bundleDir);
			String bundleID = visBundle.getId();
			File existingBundle = getBundleDir(bundleID);
			// Rejects ids such as "../x" or "a/b", whose directory would not sit directly under
			// the gallery root.
			if (!galleryRoot.getCanonicalFile().equals(
					existingBundle.getCanonicalFile().getParentFile())) {
				ErrorMessage message = new ErrorMessage(
						GalleryAPIErrorCode.invalidBundleId);
				message.addParameter("bundleId", bundleID);
				throw new GalleryServiceException(message);
			}

			// Only FAIL refuses an existing bundle; every other action falls through to the
			// replacement below.
			switch (updateAction) {
			case FAIL:
				if (existingBundle.exists()) {
					ErrorMessage message = new ErrorMessage(
							GalleryAPIErrorCode.bundleAlreadyExists);
					message.addParameter("bundleId", bundleID);
					throw new GalleryServiceException(message);
				}
			}

			// The old directory and its cached zip are removed first, so a later request rebuilds
			// the zip from the new content.
			FileUtils.deleteQuietly(existingBundle);
			FileUtils.deleteQuietly(getCompressedBundleFile(bundleID));
			FileUtils.moveDirectory(bundleDir, existingBundle);
			return bundleID;

		} catch (GalleryServiceException gse) {
			// The staging directory is discarded on any failure, and invalidBundleFormat is added
			// on top of the original error codes.
			FileUtils.deleteQuietly(bundleDir);
			gse.addError(GalleryAPIErrorCode.invalidBundleFormat);
			throw gse;
		} catch (IOException e) {
			FileUtils.deleteQuietly(bundleDir);
			throw new GalleryServiceException(
					GalleryAPIErrorCode.invalidBundleFormat, e);
		} finally {
			IOUtils.closeQuietly(bundleStream);
		}
	}

	/**
	 * The directory's modification time in hex: 255 ms gives "ff", and a missing directory reports
	 * 0 and so gives "0".
	 */
	@Override
	String getLocalETag(String visId) {
		File bundleDir = this.getBundleDir(visId);
		long lastModified = bundleDir.lastModified();
		return Long.toHexString(lastModified);
	}

	@Override
	File getCompressedBundleFile(String visId) {
		String fileName = visId + ".zip";

		File compressedBundlesDir = getCompressedBundlesDir();
		return new File(compressedBundlesDir, fileName);
	}

	private File getCompressedBundlesDir() {

		// Created on demand; the leading dot of .cache keeps it out of listBundles.
		File compressedbundlesDir = new File(galleryRoot, ".cache/.compressed");
		if (!compressedbundlesDir.exists()) {
			compressedbundlesDir.mkdirs();
		}
		return compressedbundlesDir;
	}

	private static class BundleFileFilter implements FileFilter {

		private static final BundleFileFilter INSTANCE = new BundleFileFilter();

		@Override
		public boolean accept(File file) {
			// Only directories count as bundles, and dot-prefixed names such as .cache are hidden.
			if (file.isDirectory()) {
				return !file.getName().startsWith(".");
			}

			return false;
		}

	}

}
