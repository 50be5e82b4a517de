/*
 * Builds and holds the built-in theme models. initialize walks every injected ThemeDefinition,
 * asks ThemeProvider for each one's spec, palette CSS and favicon, and stores the result by theme
 * ID. The two lookups only see themes stored by an earlier initialize call.
 */
package com.ibm.ba.glass.builtin;

import com.ibm.ba.glass.utils.CustomPropertyUtils;
import com.ibm.bi.json.JsonObject;

import java.util.HashMap;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class BuiltInThemeCache {

	private static final String GLASS_THEME_DISABLED = "com.ibm.ba.DisableGlassTheme";
	private static final String GLASS_THEME = "glass";
	private static final Logger LOGGER = LoggerFactory.getLogger(BuiltInThemeCache.class);

	/**
	 * Keyed by theme ID; a later definition with the same ID replaces the earlier entry.
	 */
	private HashMap<String, ThemeModel> themeModels = new HashMap<>();


	@Inject
	private ThemeProvider themeProvider;

	@Inject
	@Any
	private Instance<ThemeDefinition> themeDefinitions;

	public void initialize(){
		for(ThemeDefinition themeDefinition:themeDefinitions) {
			// skip the Glass theme when it is disabled by custom property
			if(GLASS_THEME.equals(themeDefinition.getID()) && isGlassThemeDisabled()) {
				continue;
			}
			addThemeModel(themeDefinition);
		}
	}

	private boolean isGlassThemeDisabled() {
		String isDisabled = CustomPropertyUtils.readCustomProperty(GLASS_THEME_DISABLED, "false");
		return Boolean.parseBoolean(isDisabled);
	}

	private void addThemeModel(ThemeDefinition themeDefinition) {
		try{
			String id = themeDefinition.getID();
			String label = themeDefinition.getLabel();
			// The palette is generated from the spec just read, so the spec must be loaded first.
			JsonObject spec = themeProvider.getSpec(themeDefinition.getSpecPath());
			String palette = themeProvider.getPalette(spec, themeDefinition.getPaletteTemplatePath());
			byte[] favicon = themeProvider.getFavicon(themeDefinition.getFaviconPath());
			themeModels.put(id, new ThemeModel(id, label, spec, palette, favicon));
		} catch (Exception error) {
			LOGGER.error("Error loading '" + themeDefinition.getID() + "' built in theme.", error);
		}
	}

	public ThemeModel getBuiltInThemeModel(String id) {
		return themeModels.get(id);
	}

	public ThemeModel[] getBuiltInThemes() {
		return themeModels.values().toArray(new ThemeModel[themeModels.size()]);
	}

}
