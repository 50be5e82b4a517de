package com.ibm.ba.vis.adapter;

public interface Formatter {
	String formatNumber( Number num, int fractionDigits, String key );
	/**
	 * Same as the three-argument form, with an extra int index passed alongside.
	 */
	String formatNumber( Number num, int fractionDigits, String key, int index );
	String getPattern( int fractionDigits, String key );
}
