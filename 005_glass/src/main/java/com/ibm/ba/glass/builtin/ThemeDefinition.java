/*
 * Describes a built-in theme by ID, label and resource paths.
 */
package com.ibm.ba.glass.builtin;

public interface ThemeDefinition {

	public String getID();
	public String getLabel();
	public String getPaletteTemplatePath();
	public String getSpecPath();
	public String getFaviconPath();

}
