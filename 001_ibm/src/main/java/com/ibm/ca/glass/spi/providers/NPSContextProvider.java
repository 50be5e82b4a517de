/*
 * Builds the NetPromoterScore context part from configuration properties read through a property
 * factory that can be overridden. create serializes the collected JSON and uses the hash of that
 * text as the etag, so any changed property value changes the etag. Only isEnabled is always
 * present; the other eleven keys are added only when it is true. The part also reports itself as
 * client context.
 */
package com.ibm.ca.glass.spi.providers;

import com.ibm.ba.glass.api.BaseContextPart;
import com.ibm.ba.glass.api.ContextPart;
import com.ibm.ba.glass.api.RequestInfo;
import com.ibm.ba.glass.spi.PerspectiveContextPartProvider;
import com.ibm.bi.config.ConfigurationPropertyFactory;
import com.ibm.bi.json.JsonObject;

/**
 * This class provides properties required to initialize the NPS module for collecting analytics data.
 */
public class NPSContextProvider implements PerspectiveContextPartProvider {

	/**
	 * Each JSON key written in createConfigJson is the matching property key with the
	 * NetPromoterScore. prefix removed, for example NetPromoterScore.icn becomes icn.
	 */
	private static final String NPS_IS_ENABLED_PROPERTY = "NetPromoterScore.isEnabled";
	private static final String NPS_OFFERING_ID_PROPERTY = "NetPromoterScore.offeringId";
	private static final String NPS_OFFERING_NAME_PROPERTY = "NetPromoterScore.offeringName";
	private static final String NPS_HIGH_LEVEL_OFFERING_NAME_PROPERTY = "NetPromoterScore.highLevelOfferingName"; 
	private static final String NPS_USER_ID_TYPE_PROPERTY = "NetPromoterScore.userIdType";
	private static final String NPS_CUSTOMER_NAME_PROPERTY = "NetPromoterScore.customerName";
	private static final String NPS_ICN_PROPERTY = "NetPromoterScore.icn";
	private static final String NPS_PAYLOAD_IS_TEST_DATA_PROPERTY = "NetPromoterScore.isTestData";
	private static final String NPS_NO_QUARANTINE = "NetPromoterScore.noQuarantine";
	private static final String NPS_IS_DAYS_SINCE_FIRST_LOGIN_TEST_ENABLED = "NetPromoterScore.isDaysSinceFirstLoginTestEnabled";
	private static final String NPS_QUARTERLY_INTERCEPT_PROPERTY = "NetPromoterScore.quarterlyIntercept";
	private static final String NPS_MEDALLIA_SRC_PROPERTY = "NetPromoterScore.medalliaSrc";
	
	@Override
	public ContextPart create(RequestInfo requestInfo) {
		final JsonObject configJson = createConfigJson();
		// The hash covers both the enabled flag and every included value. When disabled, the JSON
		// holds only isEnabled false, so the etag stays the same until the feature is enabled.
		final int etagHash = configJson.toString().hashCode();
		return new BaseContextPart() {
			@Override
			public String getName() {
				return "NetPromoterScore";
			}

			@Override
			public JsonObject getValue() {
				return configJson;
			}

			@Override
			public String getEtagHash() {
				return String.valueOf(etagHash);
			}
			
			// Overrides the base flag to true for every part this provider creates.
			@Override
			public boolean isClientContext() {
				return true;
			}
		};
	}

	private JsonObject createConfigJson() {
		JsonObject configJson = new JsonObject();
		boolean isEnabled = isEnabled();
		configJson.put("isEnabled", isEnabled);
		// In the disabled branch the eleven remaining keys are left absent rather than filled with
		// defaults, so readers of this part need to check isEnabled before using them.
		if (isEnabled) {
			configJson.put("offeringId", getOfferingId());
			configJson.put("offeringName", getOfferingName());
			configJson.put("highLevelOfferingName", getHighLevelOfferingName());
			configJson.put("userIdType", getUserIdType());
			configJson.put("customerName", getCustomerName());
			configJson.put("icn", getICN());
			// Because isTestData defaults to true, an enabled setup marks its data as test data
			// unless the property is explicitly set to false.
			configJson.put("isTestData", isTestData());
			configJson.put("noQuarantine", noQuarantine());
			configJson.put("isDaysSinceFirstLoginTestEnabled", enableDaysSinceFirstLoginTest());
			configJson.put("quarterlyIntercept", getQuarterlyIntercept());
			configJson.put("medalliaSrc", getMedalliaSource());
		}
		return configJson;
	}
	
	//Return whether or not NPS is enabled. If this returns false, we don't need to collect any of the remaining config properties.
	private boolean isEnabled() {
		return getConfigurationPropertyFactoryInstance().getBooleanProperty(NPS_IS_ENABLED_PROPERTY, false).get();
	}
	
	/**
	 * Each string getter from here on defaults to the empty string when its property is unset, so
	 * an enabled configuration with a missing key still emits that key with an empty value.
	 */
	private String getOfferingId() {
		return getConfigurationPropertyFactoryInstance().getStringProperty(NPS_OFFERING_ID_PROPERTY, "").get();
	}
	
	private String getOfferingName() {
		return getConfigurationPropertyFactoryInstance().getStringProperty(NPS_OFFERING_NAME_PROPERTY, "").get();
	}
	
	private String getHighLevelOfferingName() {
		return getConfigurationPropertyFactoryInstance().getStringProperty(NPS_HIGH_LEVEL_OFFERING_NAME_PROPERTY, "").get();
	}
	
	private String getUserIdType() {
		return getConfigurationPropertyFactoryInstance().getStringProperty(NPS_USER_ID_TYPE_PROPERTY, "").get();
	}
	
	private String getCustomerName() {
		return getConfigurationPropertyFactoryInstance().getStringProperty(NPS_CUSTOMER_NAME_PROPERTY, "").get();
	}
	
	private String getICN() {
		return getConfigurationPropertyFactoryInstance().getStringProperty(NPS_ICN_PROPERTY, "").get();
	}
	
	// The default value of this property is set to true.
	private boolean isTestData() {
		return getConfigurationPropertyFactoryInstance().getBooleanProperty(NPS_PAYLOAD_IS_TEST_DATA_PROPERTY, true).get();
	}

	// The default value of this property is set to false.
	private boolean noQuarantine() {
		return getConfigurationPropertyFactoryInstance().getBooleanProperty(NPS_NO_QUARANTINE, false).get();
	}

	// The default value of this property is set to false.
	private boolean enableDaysSinceFirstLoginTest() {
		return getConfigurationPropertyFactoryInstance().getBooleanProperty(NPS_IS_DAYS_SINCE_FIRST_LOGIN_TEST_ENABLED, false).get();
	}

	private String getQuarterlyIntercept() {
		return getConfigurationPropertyFactoryInstance().getStringProperty(NPS_QUARTERLY_INTERCEPT_PROPERTY, "").get();
	}
	
	// Source attribute passed on for Medallia.
	private String getMedalliaSource() {
		return getConfigurationPropertyFactoryInstance().getStringProperty(NPS_MEDALLIA_SRC_PROPERTY, "").get();
	}

	/**
	 * Called once per property read, so a full enabled build asks for the factory twelve times; it
	 * is protected so a subclass can supply another factory.
	 */
	protected ConfigurationPropertyFactory getConfigurationPropertyFactoryInstance() {
		return ConfigurationPropertyFactory.getInstance();
	}

}
