/*
 * Stand-in for the maker's locale toolkit (not served): a time zone by id, on ICU's data.
 */
package com.norbevia.i18n;

public class TimeZone
{
	final com.ibm.icu.util.TimeZone zone;

	public TimeZone(String id) {
		this.zone = com.ibm.icu.util.TimeZone.getTimeZone(id == null ? "UTC" : id);
	}

	public static TimeZone getTimeZone(String id) {
		return new TimeZone(id);
	}
}
