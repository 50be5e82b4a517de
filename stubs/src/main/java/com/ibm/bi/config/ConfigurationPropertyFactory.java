/*
 * Stand-in for the maker's BI configuration service client (not served): hands on to Netflix
 * archaius, which reads system properties (-Dname=value) and config.properties on the class path.
 */
package com.ibm.bi.config;

import com.netflix.config.DynamicBooleanProperty;
import com.netflix.config.DynamicPropertyFactory;
import com.netflix.config.DynamicStringProperty;

public class ConfigurationPropertyFactory
{
	private static final ConfigurationPropertyFactory INSTANCE = new ConfigurationPropertyFactory();

	public static ConfigurationPropertyFactory getInstance() {
		return INSTANCE;
	}

	public DynamicStringProperty getStringProperty(String name) {
		return getStringProperty(name, null);
	}

	public DynamicStringProperty getStringProperty(String name, String defaultValue) {
		return DynamicPropertyFactory.getInstance().getStringProperty(name, defaultValue);
	}

	public DynamicBooleanProperty getBooleanProperty(String name, boolean defaultValue) {
		return DynamicPropertyFactory.getInstance().getBooleanProperty(name, defaultValue);
	}
}
