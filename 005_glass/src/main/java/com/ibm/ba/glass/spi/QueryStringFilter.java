/*
 * Perspective filter that keeps or drops a plugin by matching its environment.queryString rules
 * against the request's query parameters, which come from the httpInfo inner data. A rule
 * "key=value" becomes an equals rule and "key==value" an exactly-equals rule, with the values
 * gathered per key. doFilter parses the rules, applies the equals check first and the
 * exactly-equals check second. A plugin without an environment is kept.
 */
package com.ibm.ba.glass.spi;

import com.ibm.ba.glass.api.PerspectiveContext;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryStringFilter implements PerspectiveFilter { // NOSONAR
	private static final String EQUALS_RULES = "EQUALS";
	private static final String EXACTLY_EQUALS_RULES = "EXACTLY_EQUALS";
	private static final Logger LOGGER = LoggerFactory.getLogger(QueryStringFilter.class);
	private static final String FILTER_ID = "queryStringFilter";
	
	@Override
	public boolean doFilter(JsonObject plugin, PerspectiveContext context) {
		JsonObject env = plugin.getObject("environment");
		
		if (env != null) {
			try {
				JsonArray queryString = env.getArray("queryString");
				Map<String, String[]> requestParameters = getRequestParameterMap(context);
				Map<String, Map<String, Set<String>>> queryRules = parsePerspectiveQueryStringRules(queryString);
				
				// Drops the plugin when a request parameter named by an equals rule has none of
				// the allowed values. Rule mode=edit with request mode=view drops it, while a
				// request without mode is unaffected.
				if (checkEqualityRule(requestParameters, queryRules.get(EQUALS_RULES))) {
					return false;
				}
				else if (!checkExactlyEqualRules(requestParameters, queryRules.get(EXACTLY_EQUALS_RULES))) {
					return true;
				}
				else {
					return false;
				}
			}
			catch (ClassCastException e) {
				// The catch covers a queryString value that getArray cannot return as an array;
				// the plugin is then kept.
				LOGGER.warn("Cast exception trying to cast query string as array: " + env.toString());
				return true;
			}
		}
		
		return true;
	}
	
	@Override
	public String getId() {
		return FILTER_ID;
	}
	
	private Map<String, String[]> getRequestParameterMap(PerspectiveContext context) {
		// The casts expect the map that HttpInfoContextProvider builds, holding the request
		// parameter map under queryString.
		Map<String, Object> innerData = (Map<String, Object>) context.getInnerData("httpInfo");
		
		return (Map<String, String[]>) innerData.get("queryString");
	}

	/**
	 * Splits "key==value" entries into exactly-equals rules and "key=value" entries into equals rules.
	 */

	private Map<String, Map<String, Set<String>>> parsePerspectiveQueryStringRules(JsonArray queryStrings) {
		Map<String, Map<String, Set<String>>> ret = new HashMap<>();
		
		Map<String, Set<String>> equalsRules = null;
		Map<String, Set<String>> exactlyEqualsRules = null;
		
		if (queryStrings == null) {
			LOGGER.info("Query string Json array is null.");
		}
		else {
			for (Object obj : queryStrings) {
				if (obj instanceof String) {
					String queryStr = (String) obj;
					String[] tokens;
					
					// "==" is tested first because every "==" entry also contains "=".
					if (queryStr.contains("==")) {
						if (exactlyEqualsRules == null) {
							exactlyEqualsRules = new HashMap<>();
							ret.put(EXACTLY_EQUALS_RULES, exactlyEqualsRules);
						}
						
						tokens = queryStr.split("==");
						addToMap(tokens, exactlyEqualsRules);
					}
					else if (queryStr.contains("=")) {
						if (equalsRules == null) {
							equalsRules = new HashMap<>();
							ret.put(EQUALS_RULES, equalsRules);
						}
						tokens = queryStr.split("=");
						addToMap(tokens, equalsRules);
					}
					else {
						LOGGER.error("Query string key or value is missing.");
					}
				}
				else {
					LOGGER.error("Query string data type is not string.");
				}
			}
		}
		return ret;
	}
	
	private void addToMap(String[] tokens, Map<String, Set<String>> map) {
		// Entries that do not split into exactly a key and a value are skipped. "a=b=c" gives
		// three tokens, and "a=" gives one because split drops trailing empty strings.
		if (tokens.length == 2) {
			if (map.containsKey(tokens[0])) {
				map.get(tokens[0]).add(tokens[1]);
			}
			else {
				Set<String> values = new HashSet<>();
				values.add(tokens[1]);
				map.put(tokens[0], values);
			}
		}
	}
	
	/**
	 * Returns true to drop the plugin. With the single rule view==read, only a request carrying
	 * view=read keeps it, since a missing view parameter or any other value drops it.
	 */
	private boolean checkExactlyEqualRules(Map<String, String[]> requestParameters, Map<String, Set<String>> rules) {
		String parameter;
		Set<String> perspectiveValues;
		String[] requestValues;
		boolean matchFound;
		
		// No exactly-equals rules means nothing can reject the plugin, so false keeps it.
		if (rules != null && !rules.isEmpty()) {
			if (requestParameters != null && !requestParameters.isEmpty()) {
			}
			else {
				// Rules exist but the request has no parameters, so the plugin is dropped.
				return true;
			}
			
			for (Map.Entry<String, Set<String>> rule : rules.entrySet()) {
				parameter = rule.getKey();
				
				if (requestParameters.containsKey(parameter)) {
					requestValues = requestParameters.get(parameter);
					matchFound = false;
					perspectiveValues = rule.getValue();
					
					for (String requestValue : requestValues) {
						matchFound = perspectiveValues.contains(requestValue);
						
						if (matchFound) {
							break;
						}
					}
					
					// The first rule key that is present with a matching value keeps the plugin,
					// and the remaining rules are not examined.
					if (matchFound) {
						return false;
					}
				}
				else {
					// A rule key absent from the request drops the plugin at once.
					return true;
				}
			}
		}
		else {
			return false;
		}
		return true;
	}
	
	private boolean checkEqualityRule(Map<String, String[]> requestParameters, Map<String, Set<String>> rules) {
		String parameter;
		Set<String> perspectiveValues;
		String[] requestValues;
		boolean matchFound;
		
		if (requestParameters != null && !requestParameters.isEmpty()) {
		}
		else {
			// Without request parameters no equals rule can reject the plugin.
			return false;
		}
		
		if (rules != null && !rules.isEmpty()) {
			for (Map.Entry<String, Set<String>> rule : rules.entrySet()) {
				parameter = rule.getKey();
				
				// Rule keys missing from the request are skipped, so equals rules constrain only
				// the parameters that are present.
				if (requestParameters.containsKey(parameter)) {
					requestValues = requestParameters.get(parameter);
					matchFound = false;
					perspectiveValues = rule.getValue();
					
					for (String requestValue : requestValues) {
						matchFound = perspectiveValues.contains(requestValue);
						
						if (matchFound) {
							break;
						}
					}
					if (!matchFound) {
						return true;
					}
				}
			}
		}
		else {
			return false;
		}
		return false;
	}
	
}
