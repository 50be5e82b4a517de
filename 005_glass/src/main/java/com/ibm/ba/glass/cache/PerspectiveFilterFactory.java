/*
 * Builds a PerspectiveFilter from query parameters, taking the first value of "type", "extension",
 * "lensable" and "fields". A parameter that is absent stays null and so does not constrain the
 * filter.
 */
package com.ibm.ba.glass.cache;

import com.google.common.collect.Sets;

import java.util.Set;

import javax.ws.rs.core.MultivaluedMap;

public class PerspectiveFilterFactory {

	private static final String TYPE = "type";
	private static final String EXTENSION = "extension";
	private static final String LENSABLE = "lensable";
	private static final String FIELDS = "fields";

	private PerspectiveFilterFactory(){}

	public static PerspectiveFilter create(MultivaluedMap<String, String> queryParameters) {
		String perspectiveType = queryParameters.getFirst(TYPE);
		String extensionParam = queryParameters.getFirst(EXTENSION);
		// Boolean.valueOf yields true only for "true" in any case, so a value such as "yes"
		// selects non-extensions.
		Boolean isExtension = extensionParam != null ? Boolean.valueOf(extensionParam) : null;
		String lensableParam = queryParameters.getFirst(LENSABLE);
		Boolean isLensable = lensableParam != null ? Boolean.valueOf(lensableParam) : null;
		String fieldsParam = queryParameters.getFirst(FIELDS);
		// Names are split on commas without trimming, so "name, definition" yields " definition"
		// and does not request the definition.
		Set<String> fields = fieldsParam != null ? Sets.newHashSet(fieldsParam.split(",")) : null;

		PerspectiveFilter filter = new PerspectiveFilter();
		filter.setType(perspectiveType);
		filter.setIsExtension(isExtension);
		filter.setIsLensable(isLensable);
		filter.setFields(fields);
		return filter;
	}
}
