package com.ibm.ba.vis.vgs.gallery.cm;

/**
 * A text in one locale, as the content manager's multilingual strings hold it (template data).
 */
public class MLString {

	private final String locale;
	private final String value;

	public MLString(String locale, String value) {
		this.locale = locale;
		this.value = value;
	}

	public String getLocale() {
		return locale;
	}

	public String getValue() {
		return value;
	}
}
