/*
 * A ResourceBundle.Control that builds properties bundles from files under one directory and
 * caches each loaded bundle by resource name. getResourceBaseName hands out the directory's
 * absolute path plus "/msg". newBundle strips that path again and resolves the rest against the
 * directory, e.g. locale fr gives "/msg_fr.properties".
 */
package com.ibm.ba.vis.vgs.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * The control rules for loading bundles from the vis root directory.
 *
 */
class ResourceBundleControl extends ResourceBundle.Control {

	private static final String BUNDLE_RESOURCES = "/msg";

	/**
	 * Keyed by the relative resource name such as "/msg_fr.properties". Only bundles that loaded
	 * are stored, so a missing file is checked again on every request for it.
	 */
	private final Map<String, ResourceBundle> bundles = new ConcurrentHashMap<String, ResourceBundle>();

	private final File directory;

	ResourceBundleControl(File directory) {
		this.directory = directory;
	}

	@Override
	public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
			throws IllegalAccessException, InstantiationException, IOException {

		ResourceBundle bundle = null;

		// getBundle calls newBundle once for each format of the control; returning null for
		// "java.class" leaves properties files as the only source.
		if ("java.properties".equals(format)) {

			String name = StringUtils.removeStart(baseName, getVisPath());

			String bundleName = toBundleName(name, locale);

			String resource = toResourceName(bundleName, "properties");

			// A reload reads the file again and skips the cache.
			if(reload) {
				bundle = loadBundle(resource);
			} else {
				bundle = bundles.get(resource);
				if (bundle == null) {
					bundle = loadBundle(resource);
					if (bundle != null) {
						bundles.put(resource, bundle);
					}
				}
			}

		} else if ("java.class".equals(format)) {
			bundle = null;
		} else {
			throw new IllegalArgumentException("Format must be one of 'java.properties' or 'java.class'");
		}

		return bundle;
	}

	String getResourceBaseName() {
		return getVisPath() + BUNDLE_RESOURCES;
	}

	private String getVisPath() {
		return directory.getAbsolutePath();
	}

	private ResourceBundle loadBundle(String resource) throws IOException {
		ResourceBundle bundle = null;
		// The resource name is resolved against the directory. A missing file returns null, which
		// lets getBundle move on to the parent locale.
		File properties = new File(directory, resource);
		if (properties.exists()) {
			// try-with-resources closes the file once PropertyResourceBundle has parsed it.
			try (InputStream stream = new FileInputStream(properties)) {
				bundle = new PropertyResourceBundle(stream);
			}
		}
		return bundle;
	}
}
