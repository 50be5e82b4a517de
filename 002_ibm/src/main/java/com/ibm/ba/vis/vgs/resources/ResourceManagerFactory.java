package com.ibm.ba.vis.vgs.resources;

import java.io.File;

/**
 * A singleton factory for creating new {@link ResourceManager}s
 *
 */
public class ResourceManagerFactory {

	/**
	 * Eager singleton; the factory holds no state.
	 */
	private static final ResourceManagerFactory INSTANCE = new ResourceManagerFactory();

	public static ResourceManagerFactory instance() {
		return INSTANCE;
	}

	/**
	 * A method to return a new {@link ResourceManager}.
	 *
	 * @param resourceDir
	 *            The directory to load resources from.
	 * @return A new {@link ResourceManager}.
	 */
	public ResourceManager getResourceManager(File resourceDir) {
		// Each call builds a new control, so bundle caches are never shared between managers, even
		// for the same directory.
		ResourceBundleControl visResourceControl = new ResourceBundleControl(resourceDir);
		return new DefaultResourceManager(visResourceControl);
	}
}
