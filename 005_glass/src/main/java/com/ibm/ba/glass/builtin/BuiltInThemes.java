/*
 * Read-only access to BuiltInThemeCache. Each getter looks up the model by theme ID and returns
 * one of its parts, or null when no built-in theme has that ID.
 */
package com.ibm.ba.glass.builtin;

import com.ibm.bi.json.JsonObject;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

@ApplicationScoped
public class BuiltInThemes {
	
	@Inject
	private BuiltInThemeCache builtInThemeCache;

	public boolean isBuiltIn(String id) {
		// True only for IDs stored by BuiltInThemeCache.initialize, so a disabled glass theme or
		// one that failed to load reports false.
		return builtInThemeCache.getBuiltInThemeModel(id) != null;
	}

	public String getLabel(String id) {
		ThemeModel themeModel = builtInThemeCache.getBuiltInThemeModel(id);
		if(themeModel != null) {
			return themeModel.getLabel();
		}
		return null;
	}

	public JsonObject getSpec(String id) {
		ThemeModel themeModel = builtInThemeCache.getBuiltInThemeModel(id);
		if(themeModel != null) {
			return themeModel.getSpec();
		}
		return null;
	}

	public String getPalette(String id) {
		ThemeModel themeModel = builtInThemeCache.getBuiltInThemeModel(id);
		if(themeModel != null) {
			return themeModel.getPalette();
		}
		return null;
	}

	public byte[] getFavicon(String id) {
		ThemeModel themeModel = builtInThemeCache.getBuiltInThemeModel(id);
		if(themeModel != null) {
			return themeModel.getFavicon();
		}
		return null;
	}
}
