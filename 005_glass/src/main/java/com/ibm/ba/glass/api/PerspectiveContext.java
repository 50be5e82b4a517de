/*
 * Read view of what a perspective is built for: locale, theme, login perspective, excluded
 * features, extensions, and named extra context parts looked up by key.
 */
package com.ibm.ba.glass.api;

import com.ibm.bi.json.JsonObject;

import java.util.List;
import java.util.Locale;

public interface PerspectiveContext {

	List<String> getExcludedFeatures();
	String getLoginPerspective();
	Locale getLocale();
	String getEtagHash();
	String getThemeName();
	JsonObject getExtensions();
	JsonObject getAdditionalContext(String key);
	Object getInnerData(String key);
	JsonObject getClientContext();

}
