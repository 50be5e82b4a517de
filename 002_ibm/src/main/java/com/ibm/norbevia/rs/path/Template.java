/*
 * Compiled path template: regex, ordered parameter names, literal segments, segment count and
 * wildcard flag, plus a factory for matchers.
 */
package com.ibm.norbevia.rs.path;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public interface Template {

	Pattern getPattern();

	List<String> getParameterNames();

	ResourceMatcher getMatcher(RequestPath requestPath);

	ArrayList<String> getResourceNames();

	int getPartCount();
	boolean hasWildCard();
}
