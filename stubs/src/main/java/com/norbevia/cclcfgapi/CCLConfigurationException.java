/*
 * Stand-in for the maker's configuration library (not served): a configuration lookup failed.
 */
package com.norbevia.cclcfgapi;

public class CCLConfigurationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CCLConfigurationException(String message) {
		super(message);
	}
}
