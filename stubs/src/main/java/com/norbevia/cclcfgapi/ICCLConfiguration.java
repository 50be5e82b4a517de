/*
 * Stand-in for the maker's configuration interface (not served): the members this project calls.
 */
package com.norbevia.cclcfgapi;

public interface ICCLConfiguration
{
	/**
	 * An absolute path comes back as it is; a relative one is resolved against the base folder.
	 */
	String resolveEffectivePath(String path);
}
