/*
 * Base for theme resources: after the parent's initialization it records the theme name, and it
 * carries the injected BuiltInThemes that subclasses consult.
 */
package com.ibm.ba.glass.resource;

import com.ibm.ba.glass.builtin.BuiltInThemes;

import javax.inject.Inject;

public class ThemeResource extends BaseJaxrsFileResource {

	private String themeName;

	@Inject
	protected BuiltInThemes builtInThemes;

	@Override
	public void initialize(String customizationFolder, String themeName, String pathInZip) {
		super.initialize(customizationFolder, themeName, pathInZip);
		this.themeName = themeName;
	}

	public String getThemeName() {
		return themeName;
	}

}
