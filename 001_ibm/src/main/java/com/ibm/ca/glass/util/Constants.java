/*
 * Declares only public string constants, so the class has no behaviour or state of its own. Names
 * prefixed CONTEXT_ hold context names and names prefixed KEY_ hold key names, next to a few
 * single values. Its private constructor keeps it from being instantiated.
 */
package com.ibm.ca.glass.util;

public class Constants {

	/**
	 * With this the only constructor and private, no instance can be made, so every member is read
	 * statically.
	 */
	private Constants() {
	}

	public static final String CONTEXT_NPS = "NetPromoterScore";

	public static final String KEY_NPS_IS_ENABLED = "isEnabled";
	public static final String KEY_NPS_OFFERING_ID = "offeringId";
	public static final String KEY_NPS_OFFERING_NAME = "offeringName";
	public static final String KEY_NPS_HIGH_LEVEL_OFFERING_NAME = "highLevelOfferingName";
	public static final String KEY_NPS_USER_ID_TYPE = "userIdType";
	public static final String KEY_NPS_CUSTOMER_NAME = "customerName";
	public static final String KEY_NPS_ICN = "icn";
	public static final String KEY_NPS_PAYLOAD_IS_TEST_DATA = "isTestData";
	public static final String KEY_NPS_NO_QUARANTINE = "noQuarantine";
	public static final String KEY_NPS_IS_DAYS_SINCE_FIRST_LOGIN_TEST_ENABLED = "isDaysSinceFirstLoginTestEnabled";
	public static final String KEY_NPS_QUARTERLY_INTERCEPT = "quarterlyIntercept";
	public static final String KEY_NPS_MEDALLIA_SOURCE = "medalliaSrc";
	public static final String KEY_NPS_EXT = "ext";
	public static final String KEY_ROLES = "roles";
	public static final String KEY_CAPABILITIES = "capabilities";
	public static final String KEY_ENVIRONMENT = "environment";
	public static final String KEY_LANGUAGE = "language";
	/**
	 * This string and the one below differ by one letter, "installModes" against "installMode", so
	 * they are two distinct keys.
	 */
	public static final String KEY_INSTALL_MODES = "installModes";
	public static final String KEY_INSTALL_MODE = "installMode";
	/**
	 * Holds the same text, "Glass.defaultTheme", as CONFIG_DEFAULT_THEME. The two are separate
	 * fields, so editing one leaves the other unchanged.
	 */
	public static final String KEY_DEFAULT_THEME = "Glass.defaultTheme";

	public static final String CONTEXT_USER_PREFERENCES = "userPreferences"; 
	public static final String CONTEXT_CONFIGURATION = "config";
	public static final String CONTEXT_USER_PROFILE_SETTINGS = "user_profile_settings";

	public static final String KEY_PRODUCT_TYPE = "productType";

	public static final String PRODUCT_TYPE_CA = "CA";

	// Current default theme
	public static final String CONFIG_DEFAULT_THEME = "Glass.defaultTheme";

	public static final String EXTENSIONS = "extensions";

	public static final String GLOBAL_TENANT_KEY = "global";
	
	public static final String POINT_OF_ACCESS_KEY = "pointOfAccess";

}
