package com.ibm.ba.glass.defaults;

/**
 * Default theme definition allows a user to create custom default themes
 * through their dependency injection. When the application constructs the instance
 * of the default theme instance, the theme will created from the returned ID via
 * the theme cache.
 * 
 *
 */
public interface DefaultThemeDefinition {

	/**
	 * ID of the default theme.
	 */
	public String getID();
}
