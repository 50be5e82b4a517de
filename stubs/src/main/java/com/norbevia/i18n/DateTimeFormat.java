/*
 * Stand-in for the maker's locale toolkit (not served): date and time formatting by ICU, either
 * from a pattern or from a locale's date and time styles (0 full, 1 long, 2 medium, 3 short).
 */
package com.norbevia.i18n;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeFormat
{
	private final DateFormat format;

	public DateTimeFormat(String pattern) {
		this.format = new SimpleDateFormat(pattern, Locale.ROOT);
	}

	/**
	 * kind is the toolkit's format kind; this stand-in always formats a date and a time.
	 */
	public DateTimeFormat(Locale locale, int kind, int dateStyle, int timeStyle) {
		this.format = DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);
	}

	public synchronized void setTimeZone(TimeZone timeZone) {
		format.setTimeZone(timeZone.zone);
	}

	public synchronized String format(Date date) {
		return format.format(date);
	}

	public synchronized Calendar parse(String text) throws ParseException {
		Calendar calendar = Calendar.getInstance(java.util.TimeZone.getTimeZone(format.getTimeZone().getID()));
		calendar.setTime(format.parse(text));
		return calendar;
	}
}
