/*
 * Defines a generator that is configured through setters for data, properties, formatter, locale
 * and bundle name, and whose generate methods return a map of String keys to byte arrays.
 */
package com.ibm.ba.vis.adapter;

import com.ibm.json.java.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipInputStream;

public interface Adapter {
	void setData( Map<String, DataSet> dataSets, Map<String, Boolean> optionalOverrides );
	void setProperties( Map<String, Object> properties );
	void setFormatter( Formatter formatter );
	Map<String,byte[]> generate( ZipInputStream zip, String format );
	/**
	 * Reads a JSON definition with a base folder and string headers instead of a zip stream.
	 */
	Map<String,byte[]> generate( JSONObject definition, String baseFolder, String format, Map<String,String> headers );
	void setForceAndaleFont(boolean forceAndaleFont);
	void setBundleName(String name);
	String getBundleName();
	void setLocale(Locale locale);
}
