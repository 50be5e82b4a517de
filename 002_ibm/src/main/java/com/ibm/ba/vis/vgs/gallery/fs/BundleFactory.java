/*
 * Turns a bundle directory into a loaded FileSystemVisBundle, wiring in the shared definition
 * manager and resource factory.
 */
package com.ibm.ba.vis.vgs.gallery.fs;

import com.ibm.ba.vis.vgs.bundle.DefinitionManager;
import com.ibm.ba.vis.vgs.bundle.VisBundle;
import com.ibm.ba.vis.vgs.error.GalleryAPIErrorCode;
import com.ibm.ba.vis.vgs.error.GalleryServiceException;
import com.ibm.ba.vis.vgs.resources.ResourceManagerFactory;

import java.io.File;

class BundleFactory {
	private final DefinitionManager definitionManager;
	private final ResourceManagerFactory resourceFactory;

	BundleFactory(DefinitionManager definitionManager, ResourceManagerFactory resourceFactory) {
		this.definitionManager = definitionManager;
		this.resourceFactory = resourceFactory;
	}

	VisBundle create(File bundleDir) {
		// A null or nonexistent directory raises resourceNotFound before any bundle object is
		// built.
		if (bundleDir == null || !bundleDir.exists()) {
			throw new GalleryServiceException(GalleryAPIErrorCode.resourceNotFound);
		}
		FileSystemVisBundle bundle = new FileSystemVisBundle(definitionManager, resourceFactory, bundleDir);
		// load runs before the bundle is returned, so callers only ever receive a loaded bundle.
		bundle.load();
		return bundle;
	}
}
