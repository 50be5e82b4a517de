/*
 * Decides whether one request path fits one Template and extracts its parameter values. matches()
 * runs cheap checks first, segment count and then the literal segments in order, before running
 * the template regex over the full URI. getParameterMap reads the Matcher that matches() stores,
 * so matches() must be called first; before that it returns an empty map.
 */
package com.ibm.norbevia.rs.path;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

class BaseResourceMatcher implements ResourceMatcher {

	private final Template template;
	private final RequestPath requestPath;
	private Matcher matcher;
	/**
	 * Immutable empty map returned until a matcher with groups is available.
	 */
	private Map<String, String> parameterMap = Collections.emptyMap();

	BaseResourceMatcher(Template template, RequestPath requestPath) {
		this.template = template;
		this.requestPath = requestPath;
	}

	public boolean matches() {
		int requestPartsCount = requestPath.getPathParts().size();
		int templatePartcount = template.getPartCount();
		boolean hasWildCard = template.hasWildCard();
		
		if (hasWildCard && (templatePartcount - 1 > requestPartsCount)) {
			return false;
		}
		// Without a wildcard the counts must be equal, e.g. "users/{id}" needs exactly two request
		// parts.
		if (!hasWildCard && (templatePartcount != requestPartsCount)) {
			return false;
		}
		if (!hasMatchingResourceNames()) {
			return false;
		}
		matcher = template.getPattern().matcher(requestPath.getURI());
		return matcher.matches();
	}

	/**
	 * One iterator is shared by all names, so each literal must appear after the previous one:
	 * [users, posts] matches parts [users, 7, posts] but not [posts, 7, users]. When parts run out
	 * the loop stops and unfound names keep count below size.
	 */
	private boolean hasMatchingResourceNames() {
		// template resource must match request resource
		Iterator<String> partsIterator = requestPath.getPathParts().iterator();
		ArrayList<String> resourceNames = template.getResourceNames();
		int count = 0;
		for (String resourceName : resourceNames) {
			boolean found = false;
			while (partsIterator.hasNext() && !found) {
				String part = partsIterator.next();
				found = resourceName.equals(part);
				if (found) {
					count++;
				}
			}
			if (!partsIterator.hasNext()) {
				break;
			}
		}
		return resourceNames.size() == count;
	}

	public Map<String, String> getParameterMap() {
		// Groups map by position: group 1 to the first parameter name, group 2 to the second;
		// "/users/42" against "users/{id}" gives {id=42}.
		if (matcher != null && matcher.hitEnd() && matcher.groupCount() > 0) {
			List<String> parameterNames = template.getParameterNames();
			parameterMap = new HashMap<String, String>(parameterNames.size());
			for (int idx = 1; idx <= matcher.groupCount(); idx++) {
				parameterMap.put(parameterNames.get(idx - 1), matcher.group(idx));
			}
		}
		return parameterMap;
	}
}
