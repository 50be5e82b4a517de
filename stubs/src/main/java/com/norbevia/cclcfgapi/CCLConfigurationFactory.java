/*
 * Stand-in for the maker's configuration library (not served): hands out the one configuration of
 * this process.
 */
package com.norbevia.cclcfgapi;

public class CCLConfigurationFactory
{
	private static final ICCLConfiguration INSTANCE = new BaseFolderConfiguration();

	public static ICCLConfiguration getInstance() {
		return INSTANCE;
	}
}
