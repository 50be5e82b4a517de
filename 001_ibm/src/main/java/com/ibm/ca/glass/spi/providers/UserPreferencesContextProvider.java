/*
 * Builds the userPreferences part holding only the language code taken from the request locale.
 * Its etag is that code's string hash, so all users with the same language share an etag.
 */
package com.ibm.ca.glass.spi.providers;

import com.ibm.ba.glass.api.BaseContextPart;
import com.ibm.ba.glass.api.ContextPart;
import com.ibm.ba.glass.api.RequestInfo;
import com.ibm.ba.glass.spi.PerspectiveContextPartProvider;
import com.ibm.bi.json.JsonObject;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Get the user's preferences. The theme is provided by the ThemeContextProvider
 */
public class UserPreferencesContextProvider implements PerspectiveContextPartProvider {

	public UserPreferencesContextProvider() {
	}

	@Override
	public ContextPart create(final RequestInfo reqInfo) {

		final String lang = getLanguage(reqInfo.getRequest());
		final JsonObject json = new JsonObject();
		json.set("language", lang);
		return new BaseContextPart() {
			@Override
            public String getName() {
				return "userPreferences";
			}
			@Override
            public JsonObject getValue() {
				return json;
			}
			@Override
            public String getEtagHash() {
				return String.valueOf(lang.hashCode());
			}			
			
		};
	}

	protected String getLanguage(HttpServletRequest req) {
		Locale lang = req.getLocale();
		// A null locale falls back to en; otherwise only the language part is kept, so an fr_CA
		// locale yields fr.
		return lang != null ? lang.getLanguage() : "en";
	}
}
