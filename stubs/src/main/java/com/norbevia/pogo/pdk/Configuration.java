/*
 * Stand-in for the maker's request dispatcher (not served): the handler configuration, settings
 * by name and the installation's configuration.
 */
package com.norbevia.pogo.pdk;

import com.norbevia.cclcfgapi.ICCLConfiguration;

public interface Configuration
{
	String getValue(String name);

	ICCLConfiguration getICCLConfiguration();
}
