/*
 * Fixed definition of the built-in theme with ID "glass". Its spec and favicon paths are built
 * from that ID under "themes/", while the palette template path sits at the resource root.
 */
package com.ibm.ba.glass.builtin;

public class GlassThemeDefinition implements ThemeDefinition {

	@Override
	public String getID() {
		return "glass";
	}

	@Override
	public String getLabel() {
		return "Glass";
	}

	@Override
	public String getPaletteTemplatePath() {
		return "palette.template.css";
	}

	@Override
	public String getSpecPath() {
		// This gives "themes/glass/spec.json".
		return "themes/" + getID() + "/spec.json";
	}

	@Override
	public String getFaviconPath() {
		return "themes/" + getID() + "/favicon.ico";
	}

}
