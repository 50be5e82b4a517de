/*
 * Stand-in for the maker's request dispatcher (not served): the request envelope that carries the
 * form fields, the environment variables of the request (REQUEST_METHOD, SCRIPT_NAME, ...) and the
 * user's preferences.
 */
package com.norbevia.pogo.pdk;

import java.util.HashMap;
import java.util.Map;

public class BIBusEnvelope
{
	private final String formFields;
	private final Header header;
	private final Map<String, String> userPreferences;

	/**
	 * formFields is the request's form fields as an encoded query string.
	 */
	public BIBusEnvelope(String formFields, Map<String, String> environmentVars, Map<String, String> userPreferences) {
		this.formFields = formFields;
		this.header = new Header(new Session(new EnvironmentVars(environmentVars)));
		this.userPreferences = new HashMap<>(userPreferences);
	}

	public String getFormFieldValuesAsQueryString() {
		return formFields;
	}

	public Header getBiBusHeader() {
		return header;
	}

	public String getUserPreferenceValue(String name) {
		return userPreferences.get(name);
	}

	public static class Header
	{
		private final Session session;

		Header(Session session) {
			this.session = session;
		}

		public Session getHdrSession() {
			return session;
		}
	}

	public static class Session
	{
		private final EnvironmentVars environmentVars;

		Session(EnvironmentVars environmentVars) {
			this.environmentVars = environmentVars;
		}

		public EnvironmentVars getEnvironmentVars() {
			return environmentVars;
		}
	}

	public static class EnvironmentVars
	{
		private final Map<String, String> values;

		EnvironmentVars(Map<String, String> values) {
			this.values = new HashMap<>(values);
		}

		public String getValue(String name) {
			return values.get(name);
		}
	}
}
