package com.ibm.norbevia.rs.path;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateBuilder {

	/**
	 * Captures the rest of the path, slashes included.
	 */
	private static final String WILDCARD_REGEX = "(.*)";

	private static final String WILD_CARD = "*";

	/**
	 * Group 1 is a braced key's name after '{' and optional spaces or tabs: "{ id:\\d+}" gives
	 * "id".
	 */
	private static final Pattern KEY_NAME_PATTERN = Pattern.compile(
			"(?:^[{][\t ]*(\\w[\\w[.]-]*))|([\\*][\\/]?$)");

	/**
	 * None of its characters is '/', so a plain parameter stays within one segment.
	 */
	private static final String DEFAULT_PARAMETER_REGEX = "([a-zA-Z0-9_-~\\-!$&'+,;=[.]]+)";

	private static final char REGEX_MARKER = ':';

	private static final char KEY_START = '{';

	private static final char KEY_END = '}';

	private static final char KEY_WILDCARD = '*';

	private static String KEY_MARKER = "$";

	/**
	 * "/users/{id}" becomes "/users/$0", then "users/$0", then "users/" plus the default regex
	 * between optional slashes; BaseTemplate gets "/users/$0" and names [id].
	 */
	public Template build(String resourcePath) {

		ArrayList<String> rawKeys = extractParameterKeys(resourcePath);
		String tokenizedResourcePath = tokenizeResourcePath(resourcePath, rawKeys);
		resourcePath = replaceCommonPatternsWithTemplates(tokenizedResourcePath);
		resourcePath = replaceKeyTokensWithTemplates(resourcePath, rawKeys);
		
		Pattern templatePattern = Pattern.compile("^[\\/]?" + resourcePath
				+ "[\\/]?$");
		ArrayList<String> parameterNames = getParameterNames(rawKeys);
		return new BaseTemplate(tokenizedResourcePath, templatePattern,
				parameterNames);
	}

	/**
	 * A braced key whose name does not start with a word character makes find() fail, and group(1)
	 * then throws IllegalStateException.
	 */
	private ArrayList<String> getParameterNames(ArrayList<String> rawKeys) {
		ArrayList<String> parameterNames = new ArrayList<String>(rawKeys.size());
		for (String rawKey : rawKeys) {
			if (WILD_CARD.equals(rawKey)) {
				parameterNames.add("wildcard");
			} else {
				Matcher nameMatcher = KEY_NAME_PATTERN.matcher(rawKey);
				nameMatcher.find();
				parameterNames.add(nameMatcher.group(1));
			}
		}
		return parameterNames;
	}

	private String replaceKeyTokensWithTemplates(String resourcePath,
			ArrayList<String> rawKeys) {
		for (int idx = 0; idx < rawKeys.size(); idx++) {
			String parameterRegex = getParameterRegex(rawKeys.get(idx));
			resourcePath = resourcePath.replace(KEY_MARKER + idx, parameterRegex);
		}
		return resourcePath;
	}

	/**
	 * A colon after the first character marks a custom regex: the text up to the last character,
	 * the closing brace, is wrapped in a group, so "{id:\\d+}" gives "(\\d+)".
	 */
	private String getParameterRegex(String parameterKey) {
		int regexMarkerIdx = parameterKey.indexOf(REGEX_MARKER);
		if (regexMarkerIdx > 0) {
			return "(" + parameterKey.substring(regexMarkerIdx + 1,
					parameterKey.length() - 1) + ")";
		} else if (parameterKey.equals("*")) {
			return WILDCARD_REGEX;
		} else {
			return DEFAULT_PARAMETER_REGEX;
		}
	}

	/**
	 * Runs in enum order: one leading slash is removed, then each dot becomes "[.]" so it matches
	 * only a dot.
	 */
	private String replaceCommonPatternsWithTemplates(String resourcePath) {
		for (TemplateReplacement rep : TemplateReplacement.values()) {
			resourcePath = resourcePath.replaceAll(rep.regExp, rep.replacement);
		}
		return resourcePath;
	}

	private String tokenizeResourcePath(String resourcePath,
			ArrayList<String> rawKeys) {
		for (int idx = 0; idx < rawKeys.size(); idx++) {
			resourcePath = resourcePath.replace(rawKeys.get(idx), KEY_MARKER
					+ idx);
		}
		return resourcePath;
	}

	/**
	 * Scans left to right so keys follow path order. On '{' it copies until braces balance,
	 * counting nested pairs so "{id:\\d{2}}" stays whole; an unclosed brace takes the rest of the
	 * path.
	 */
	private ArrayList<String> extractParameterKeys(String resourcePath) {
		ArrayList<String> rawKeys = new ArrayList<String>();
		for (int idx = 0; idx < resourcePath.length(); idx++) {
			if (resourcePath.charAt(idx) == KEY_START) {
				StringBuilder rawKey = new StringBuilder();
				rawKey.append(resourcePath.charAt(idx));
				for (int innerMark = 0; ++idx < resourcePath.length()
						&& innerMark >= 0; rawKey.append(resourcePath
						.charAt(idx))) {
					if (resourcePath.charAt(idx) == KEY_START) {
						++innerMark;
					} else if (resourcePath.charAt(idx) == KEY_END) {
						--innerMark;
					}
				}

				rawKeys.add(rawKey.toString());
				continue;
			}
			if (isWildcardOnIndex(idx, resourcePath)) {
				rawKeys.add(WILD_CARD);

			}
		}

		return rawKeys;
	}

	private boolean isWildcardOnIndex(int index, String resourcePath) {
		return resourcePath.charAt(index) == KEY_WILDCARD
				&& (index + 1 == resourcePath.length() || (resourcePath
						.charAt(index + 1) == '/' && index + 2 == resourcePath
						.length()));
	}

	private static enum TemplateReplacement {
		LEADING_URI_SEAPRATOR("^[\\/]?", ""), DOTS("[.]", "[.]");
		private final String regExp;
		private final String replacement;

		private TemplateReplacement(String regExp, String replacement) {
			this.regExp = regExp;
			this.replacement = replacement;

		}
	}

}
