package com.ibm.ba.vis.service;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The output service's messages, read from com/ibm/ba/vis/service/messages.properties.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.ba.vis.service.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * A key that the bundle lacks comes back as "!key!".
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
