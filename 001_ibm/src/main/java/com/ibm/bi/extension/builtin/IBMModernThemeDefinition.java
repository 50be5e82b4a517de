/*
 * Describes the built-in theme with ID "IBM_Modern" and label "IBM Carbon X"; every resource path
 * is built from themes/ plus the ID, e.g. themes/IBM_Modern/spec.json.
 */
package com.ibm.bi.extension.builtin;

import com.ibm.ba.glass.builtin.ThemeDefinition;

public class IBMModernThemeDefinition implements ThemeDefinition{
	
	@Override
	public String getID() {
		return "IBM_Modern";
	}

	@Override
	public String getLabel() {
		return "IBM Carbon X";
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
		return "themes/"+getID()+"/palette.template.css";
	}
}
