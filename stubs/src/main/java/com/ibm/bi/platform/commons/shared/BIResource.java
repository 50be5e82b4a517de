/*
 * Stand-in for the maker's BI platform REST base (not served): builds the base URL of the BI
 * server, http://<server>/bi, with the server from -Dbi.url (default http://127.0.0.1:9300).
 */
package com.ibm.bi.platform.commons.shared;

public class BIResource
{
	public static String serverURL() {
		return System.getProperty("bi.url", "http://127.0.0.1:9300");
	}

	public String buildBaseURL() {
		return serverURL() + "/bi";
	}
}
