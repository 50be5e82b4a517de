/*
 * Holds names shared across the customization code: folder and file names, URL parts, regex
 * patterns, configuration keys and default loader names.
 */
package com.ibm.ba.glass.resource;

public class Constants {

	public static final String IBM_THEME = "IBM";
	public static final String IBM_MODERN_THEME = "IBM_Modern";
	
	public static final String THEMES_FOLDER = "themes";			
	public static final String CSS_FOLDER = "css"; 
	public static final String PALETTE_CSS = "palette.css";	
	
	public static final String THEME_CURRENT_PATH = "v1/plugins/themes/current/";
	public static final String JSON_SPEC = "spec.json";	
	/**
	 * Matches a name that is exactly spec.json or ends in a slash or backslash followed by
	 * spec.json; the four backslashes in the Java source become one escaped backslash inside the
	 * regex character class.
	 */
	public static final String JSON_SPEC_REG_EX = "spec.json|.*[\\\\/]spec.json$";

	public static final String EXTENSIONS_FOLDER = "extensions";
	public static final String MASTER = "master";
	public static final String EXTENSION_MASTER_SPEC = "master.json";	
	public static final String CURRENT_THEME_SPEC_URL = "/bi/v1/plugins/themes/current/spec.json";	
	
	public static final String PERSPECTIVES_FOLDER = "perspectives";
	public static final String PERSPECTIVE_JSON = "application.json";	
	public static final String DEFAULT_LOGIN_PERSPECTIVE = "login";	
	public static final String DEFAULT_IBM_LOGIN_PERSPECTIVE = "IBMlogin";	
	public static final String CONFIG_GLASS_LOGINPAGE = "Glass.loginPage";
	
	/**
	 * Matches a whole name with no whitespace ending in .jpg, .jpeg, .png, .gif or .svg,
	 * case-sensitively, so logo.png matches but logo.PNG does not.
	 */
	public static final String IMAGE_PATTERN = "([^\\s]+(\\.(jpg|jpeg|png|gif|svg))$)";
	public static final String THEME_SPEC_IMAGES = "images";
	
	public static final String ENV_QUERY_STRING_KEY = "queryString";
	
	public static final String EXTENSION_SCHEMA = "extensionSchema.json";	
	
	public static final String PLUGINS_URL = "/plugins";
	public static final String PATH_URL = "/path";
	public static final String BASE_URL = "v1";
	public static final String URI_PATH_EXT = "ext";	
	
	public static final String DEFAULT_LOADER = "FileSystem";
	public static final String DS_STORE = ".DS_Store";
	
	public static final String DEFAULT_ROOT_FOLDER = "FSRootFolder";
	public static final String ROOT_FOLDER_SYSTEM_PROPERTY = "com.ibm.ba.fsRootFolder";
	public static final String DEFAULT_THEME_LOADER = "Glass";
	
	public static final String featureKeys[] = {
		"toolBars", "toolItemGroups", "contextMenus", "toolItems", "actions", "collectionContainers", "collectionItems"
	};
	
	/**
	 * The private constructor keeps this class a holder of constants that is never instantiated.
	 */
	private Constants() {
		
	}
}
