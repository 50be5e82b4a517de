/*
 * Precomputed form of one path template: the compiled regex, parameter names in group order, and
 * counts taken from the tokenized template, where each key is a "$n" marker, which
 * BaseResourceMatcher uses before running the regex. Templates are equal when their regex source
 * text is equal, since Pattern compares by identity.
 */
package com.ibm.norbevia.rs.path;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

class BaseTemplate implements Template {

	private final Pattern templatePattern;
	private final List<String> parameterNames;
	private final int partCount;
	private final ArrayList<String> resourceNames;
	private final boolean hasWildCard;

	BaseTemplate(String tokenizedTemplate, Pattern templatePattern,
			List<String> parameterNames) {
		this.templatePattern = templatePattern;
		this.parameterNames = parameterNames;
		// "/users/$0/posts" splits into [users, $0, posts]: partCount 3, resource names [users,
		// posts].
		String[] tokens = StringUtils.split(tokenizedTemplate, '/');
		this.partCount = tokens.length;
		this.resourceNames = getResourceNames(tokens);
		// True when any parameter is named "wildcard", the name TemplateBuilder gives a trailing
		// '*'.
		hasWildCard = parameterNames
				.indexOf("wildcard") >= 0;

	}

	public Pattern getPattern() {
		return templatePattern;
	}

	public List<String> getParameterNames() {
		return parameterNames;
	}

	public ResourceMatcher getMatcher(RequestPath requestPath) {
		return new BaseResourceMatcher(this, requestPath);
	}

	public ArrayList<String> getResourceNames() {
		return resourceNames;
	}

	public int getPartCount() {
		return partCount;
	}
	
	public boolean hasWildCard() {
		return hasWildCard;
	}
	/**
	 * Tokens without a '$' marker are the literal segments a request must contain.
	 */
	private ArrayList<String> getResourceNames(String[] tokens) {
		ArrayList<String> resourceNames = new ArrayList<String>();
		for (String token : tokens) {
			if (!token.isEmpty() && token.indexOf('$') < 0) {
				resourceNames.add(token);
			}
		}
		return resourceNames;
	}

	/**
	 * Uses only the regex source text, consistent with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((templatePattern == null) ? 0 : templatePattern.pattern().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BaseTemplate other = (BaseTemplate) obj;
		if (templatePattern == null) {
			if (other.templatePattern != null)
				return false;
		} else if (!templatePattern.pattern().equals(other.templatePattern.pattern()))
			return false;
		return true;
	}
}
