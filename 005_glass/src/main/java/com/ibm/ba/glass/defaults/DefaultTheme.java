package com.ibm.ba.glass.defaults;

import com.ibm.ba.glass.annotations.Managed;
import com.ibm.ba.glass.builtin.BuiltInThemeCache;
import com.ibm.ba.glass.builtin.ThemeModel;
import com.ibm.bi.json.JsonObject;

import javax.inject.Inject;

/**
 * Default theme returns data content for the default theme (glass), which is delivered with glass.
 * 
 * customer specific themes may be added and configured into the application in the same manner.
 * see defaults -> GlassDefaultThemeDefinition
 * 
 *
 */
public class DefaultTheme {

	/**
	 * The managed definition decides which theme id counts as the default.
	 */
	@Inject @Managed
	private DefaultThemeDefinition definition;

	@Inject
	private BuiltInThemeCache themeCache;
	
	/**
	 * @return the themeId
	 */
	public String getID() {
		// The id comes straight from the definition, so this getter works without a cached theme
		// model.
		return definition.getID();
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return getDefaultTheme().getLabel();
	}

	/**
	 * @return the spec
	 */
	public JsonObject getSpec() {
		return getDefaultTheme().getSpec();
	}

	/**
	 * @return the favicon
	 */
	public byte[] getFavicon() {
		return getDefaultTheme().getFavicon();
	}

	/**
	 * Get palette
	 * @return the palette
	 */
	public String getPalette() {
		return getDefaultTheme().getPalette();
	}
	
	
	/**
	 * Get the default.
	 * @return the built-in theme model for the defined ID
	 */
	private ThemeModel getDefaultTheme() {
		// The model is looked up on every call, so the getters reflect the cache at call time. A
		// null model makes them throw NullPointerException.
		String id = definition.getID();
		return themeCache.getBuiltInThemeModel(id);
	}
}
