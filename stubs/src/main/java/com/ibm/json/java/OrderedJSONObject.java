/*
 * Stand-in for the maker's JSON library (not served): its callers read it through JSONObject's
 * static parse and keep the entries in a sorted map of their own.
 */
package com.ibm.json.java;

public class OrderedJSONObject extends JSONObject
{
	private static final long serialVersionUID = 1L;
}
