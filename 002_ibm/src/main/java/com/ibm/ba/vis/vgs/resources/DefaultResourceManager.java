/*
 * Looks up a localized string in two places: first in a properties bundle read from a configured
 * directory through the supplied bundle control, then in the classpath bundle named "vgs". Missing
 * bundles and missing keys become null inside the class, so each step can fall through to the
 * next.
 */
package com.ibm.ba.vis.vgs.resources;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * This resource manager supports the loading of visualizations resources bundles and API
 * resource bundles.
 */
public class DefaultResourceManager implements ResourceManager {

	/**
	 * Base name of the API resource bundle.
	 */
	private static final String SERVER_RESOURCES = "vgs";

	private final ResourceBundleControl resourceControl;

	DefaultResourceManager(ResourceBundleControl resourceControl) {
		this.resourceControl = resourceControl;
	}

	public String getString(String resourceId, String language)

	{
		// A null or empty language gives the JVM default locale, and a malformed code raises
		// GalleryServiceException before any bundle is read.
		Locale locale = VGSLocaleUtils.resolveLocale(language);
		String visResouceBaseName = resourceControl.getResourceBaseName();

		ResourceBundle visResources = getResourceBundle(locale, visResouceBaseName);

		String value = null;

		if (visResources != null) {
			value = getResourceValue(resourceId, visResources);
		}

		if (value == null) {
			ResourceBundle serverResources = getServerResourceBundle(locale);
			if (serverResources != null) {
				value = getResourceValue(resourceId, serverResources);
			}
		}

		// Callers never get null: a key absent from both bundles, or a case where neither bundle
		// loads, yields "".
		if (value == null) {
			value = "";
		}

		return value;
	}

	private ResourceBundle getServerResourceBundle(Locale locale) {
		try {
			return PropertyResourceBundle.getBundle(SERVER_RESOURCES, locale);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	private ResourceBundle getResourceBundle(Locale locale, String visResouceBaseName) {
		try {
			// Passing resourceControl makes getBundle call its newBundle, so this bundle comes
			// from files under the control's directory rather than from the classpath.
			return PropertyResourceBundle.getBundle(visResouceBaseName, locale, resourceControl);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	private String getResourceValue(String resourceId, ResourceBundle resources) {
		try {
			return resources.getString(resourceId);
		} catch (MissingResourceException e) {
			return null;
		}
	}
}
