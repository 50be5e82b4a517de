/*
 * Builds the locale context part. A productLocale query parameter is used when it names an
 * available locale; otherwise the language of the request's locale is used. The part carries only
 * that locale, and its value and etag hash are null. create reads uriInfo, which is filled by
 * JAX-RS context injection.
 */
package com.ibm.ba.glass.spi;

import com.ibm.ba.glass.api.BaseContextPart;
import com.ibm.ba.glass.api.ContextPart;
import com.ibm.ba.glass.api.RequestInfo;
import com.ibm.bi.json.JsonObject;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang.LocaleUtils;

/**
 * Constructs the locale context part based on the http request
 * 
 *
 */
public class LocaleContextPartProvider implements PerspectiveContextPartProvider {
	
	private static final String LOCALE = "productLocale";
	private static final String CONTEXT_LOCALE = "locale";
	
	@Context
	private UriInfo uriInfo;
	
	@Override
	public ContextPart create(RequestInfo requestInfo) {
		Locale locale = getLocale(requestInfo.getRequest());
		
		return new BaseContextPart() {
			
			@Override
			public String getName() {
				return CONTEXT_LOCALE;
			}
			
			@Override
			public Locale getLocale() {
				return locale;
			}
			
			@Override
			public JsonObject getValue() {
				return null;
			}
			
			@Override
			public String getEtagHash() {
				return null;
			}
		};
	}
	
	private Locale getLocale(HttpServletRequest req) {
		// The query parameter takes priority, and a null from it means it was absent, unparseable
		// or not available.
		Locale locale = getQueryStringLocale();
		if (locale == null) {
			locale = getUserLocale(req);
		}
		return locale;
	}
	
	private Locale getUserLocale(HttpServletRequest req) {
		String lang = getLanguage(req);

		return Locale.forLanguageTag(lang);
	}
	
	private String getLanguage(HttpServletRequest req) {
		Locale lang = req.getLocale();
		// Only the language survives, so a request locale of fr-CA yields fr; a null request
		// locale gives en.
		return lang != null ? lang.getLanguage() : "en"; //$NON-NLS-1$
	}
	
	private Locale getQueryStringLocale() {
		String stringLocale = uriInfo.getQueryParameters().getFirst(LOCALE);
		
		if (stringLocale != null) {
			try {
				Locale locale = Locale.forLanguageTag(stringLocale);

				// A tag that parses but is not an installed locale returns null, so the request's
				// language is used instead.
				return LocaleUtils.isAvailableLocale(locale) ? locale : null;
			}
			catch (Exception error) {
				return null;
			}
		}
		return null;
	}
	
}
