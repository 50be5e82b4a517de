/*
 * Stand-in for the maker's configuration interface (not served): the members this project calls.
 */
package com.norbevia.cclcfgapi;

import java.util.Map;

public interface ICCLConfiguration
{
	/**
	 * An absolute path comes back as it is; a relative one is resolved against the base folder.
	 */
	String resolveEffectivePath(String path);

	/**
	 * The content locales, locale id to display name, in the given display locale ("" for the
	 * locale ids' own languages).
	 */
	Map<String, String> getContentLocaleList(String displayLocale) throws CCLConfigurationException;
}
