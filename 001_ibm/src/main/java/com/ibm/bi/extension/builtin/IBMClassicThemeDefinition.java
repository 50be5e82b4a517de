/*
 * Describes the built-in theme with ID "IBM", giving its label plus spec and favicon paths built
 * under themes/IBM/, and a palette template path.
 */
package com.ibm.bi.extension.builtin;

import com.ibm.ba.glass.builtin.ThemeDefinition;

public class IBMClassicThemeDefinition implements ThemeDefinition{
	
	@Override
	public String getID() {
		return "IBM";
	}

	@Override
	public String getLabel() {
		return "IBM Classic";
	}

	@Override
	public String getSpecPath() {
		return "themes/"+getID()+"/spec.json";
	}

	@Override
	public String getFaviconPath() {
		return "themes/"+getID()+"/favicon.ico";
	}

	@Override
	public String getPaletteTemplatePath() {
		// Unlike the other paths, this one carries no themes/ID prefix.
		return "palette.template.css";
	}
}
