/*
 * Stand-in for the maker's installed configuration (not served): relative paths such as
 * "../configuration/x" resolve against the folder named by -Dcom.norbevia.cclcfgapi.base
 * (default: the working directory), as the product resolves them against its bin folder. A
 * top folder can be placed elsewhere: -Dcom.norbevia.cclcfgapi.folder.schemas=dir makes
 * "../schemas/a.xsd" resolve to dir/a.xsd. The content locales are the comma-separated ids of
 * -Dcom.norbevia.cclcfgapi.contentLocales (default: en).
 */
package com.norbevia.cclcfgapi;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

class BaseFolderConfiguration implements ICCLConfiguration
{
	static final String PREFIX = "com.norbevia.cclcfgapi.";

	@Override
	public String resolveEffectivePath(String path) {
		Path relative = Paths.get(path).normalize();
		int up = 0;
		while (up < relative.getNameCount() - 1 && relative.getName(up).toString().equals("..")) {
			up++;
		}
		String folder = relative.isAbsolute() ? null : System.getProperty(PREFIX + "folder." + relative.getName(up));
		if (folder != null) {
			Path rest = up + 1 < relative.getNameCount() ? relative.subpath(up + 1, relative.getNameCount()) : Paths.get("");
			return Paths.get(folder).toAbsolutePath().resolve(rest).normalize().toString();
		}
		Path base = Paths.get(System.getProperty(PREFIX + "base", "")).toAbsolutePath();
		return base.resolve(path).normalize().toString();
	}

	@Override
	public Map<String, String> getContentLocaleList(String displayLocale) throws CCLConfigurationException {
		Map<String, String> locales = new LinkedHashMap<>();
		for (String id : System.getProperty(PREFIX + "contentLocales", "en").split(",")) {
			Locale locale = Locale.forLanguageTag(id.trim().replace('_', '-'));
			if (locale.getLanguage().isEmpty()) {
				throw new CCLConfigurationException("Not a locale: " + id);
			}
			Locale display = displayLocale.isEmpty() ? locale : Locale.forLanguageTag(displayLocale.replace('_', '-'));
			locales.put(id.trim(), locale.getDisplayName(display));
		}
		return locales;
	}
}
