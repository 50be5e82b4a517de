/*
 * Stand-in for the maker's content manager REST layer (not served): search paths.
 */
package com.ibm.bi.soap.restful;

public class PathBuilder
{
	public static String fromId(String id) {
		return "storeID(\"" + id + "\")";
	}
}
