/*
 * Builds a config context part from the Glass.installMode setting plus a fixed productType of CA.
 * The etag is the hash of the serialized JSON, so it changes only when that JSON text changes. The
 * install mode is read again on every create call, through a factory accessor that can be
 * overridden.
 */
package com.ibm.ca.glass.spi.providers;

import com.ibm.ba.glass.api.BaseContextPart;
import com.ibm.ba.glass.api.ContextPart;
import com.ibm.ba.glass.api.RequestInfo;
import com.ibm.ba.glass.spi.PerspectiveContextPartProvider;
import com.ibm.bi.config.ConfigurationPropertyFactory;
import com.ibm.bi.json.JsonObject;

/**
 * This class provides configuration properties to the UI.
 */

public class ConfigurationContextPartProvider implements PerspectiveContextPartProvider {

	private static final String ENVMODE_PROPERTY = "Glass.installMode";
	private static final String INSTALL_MODE_PRODUCTION = "production";
	private static final String INSTALL_MODE_DEVELOPMENT = "development";

	@Override
	public ContextPart create(RequestInfo requestInfo) {

		final JsonObject configJson = createConfigJson();
		final int etagHash = configJson.toString().hashCode();

		return new BaseContextPart() {

			@Override
			public String getName() {
				return "config";
			}

			@Override
			public JsonObject getValue() {
				return configJson;
			}

			@Override
			public String getEtagHash() {
				return String.valueOf(etagHash);
			}

		};
	}

	private JsonObject createConfigJson() {
		String installMode = getInstallMode();
		JsonObject configJson = new JsonObject();
		configJson.put("installMode", installMode);
		configJson.put("productType", "CA");
		
		return configJson;
	}

	private String getInstallMode() {
		String installMode = getConfigurationPropertyFactoryInstance()
				.getStringProperty(ENVMODE_PROPERTY, "").get();
		// Any value other than exactly development maps to production, including the empty default
		// used when the property is unset.
		return INSTALL_MODE_DEVELOPMENT.equals(installMode) ? INSTALL_MODE_DEVELOPMENT
				: INSTALL_MODE_PRODUCTION;
	}

	/**
	 * Protected, so a subclass can supply another property factory.
	 */
	protected ConfigurationPropertyFactory getConfigurationPropertyFactoryInstance() {
		return ConfigurationPropertyFactory.getInstance();
	}
}
