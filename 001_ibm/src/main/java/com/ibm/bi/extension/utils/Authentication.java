/*
 * Decides whether the user behind a servlet request has the system administrator role. It fetches
 * the identity resource through a REST client built from that request, then scans the response's
 * "data" array for a role entry whose search path matches. An I/O failure or a null response
 * yields false.
 */
package com.ibm.bi.extension.utils;

import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;
import com.ibm.bi.rest.RESTClient;
import com.ibm.bi.rest.RESTClientFactory;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Authentication {

	final Logger logger = LoggerFactory.getLogger(Authentication.class);

	/**
	 * Protected so a subclass can supply the client. The caller's try-with-resources closes it.
	 */
	protected RESTClient createRESTClient(final HttpServletRequest servletRequest) {
		return RESTClientFactory.getInstance().getClient(servletRequest);
	}

	/**
	 * Whether the user identity is a sysadmin or not
	 *
	 * @param servletRequest
	 *            request
	 * @return true if the user is a system administrator, false otherwise
	 */
	public boolean validateUserIdentityAsSysAdmin(final HttpServletRequest servletRequest) {
		try (RESTClient client = createRESTClient(servletRequest)) {
			final JsonObject obj = client.getResource("/bi/v1/identity", "application/json");
			if (obj != null) {
				return isUserSysAdmin(obj);
			}
		} catch (final IOException e) {
			logger.error("Exception:", e);
		}
		return false;
	}

	/**
	 * Returns true at the first entry whose searchPath is exactly the System Administrators CAMID
	 * string and whose type is "role". Null entries, and entries missing either field, are
	 * skipped.
	 */
	private static boolean isUserSysAdmin(final JsonObject obj) {
		final JsonArray identityList = obj.getArray("data");
		for (final Object o : identityList) {
			final JsonObject identity = (JsonObject) o;
			if (identity != null) {
				final String searchpath = identity.getString("searchPath");
				final String type = identity.getString("type");
				if (searchpath != null && type != null) {
					if ("CAMID(\"::System Administrators\")".equals(searchpath) && "role".equals(type)) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
