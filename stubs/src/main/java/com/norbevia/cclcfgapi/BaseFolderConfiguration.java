/*
 * Stand-in for the maker's installed configuration (not served): relative paths such as
 * "../configuration/x" resolve against the folder named by -Dcom.norbevia.cclcfgapi.base
 * (default: the working directory), as the product resolves them against its bin folder.
 */
package com.norbevia.cclcfgapi;

import java.nio.file.Path;
import java.nio.file.Paths;

class BaseFolderConfiguration implements ICCLConfiguration
{
	static final String BASE_PROPERTY = "com.norbevia.cclcfgapi.base";

	@Override
	public String resolveEffectivePath(String path) {
		Path base = Paths.get(System.getProperty(BASE_PROPERTY, "")).toAbsolutePath();
		return base.resolve(path).normalize().toString();
	}
}
