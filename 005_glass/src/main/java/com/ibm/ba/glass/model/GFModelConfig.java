package com.ibm.ba.glass.model;

import com.ibm.ba.glass.resource.Theme;

import java.util.Locale;

import org.apache.wink.json4j.JSONObject;

/**
 * 
 * Configuration object for the model.
 *
 */
public class GFModelConfig {
	
	/**
	 * All fields are set only in the constructors and have no setters.
	 */
	private String perspectiveId;
	private Locale requestLocale;
	private Theme theme;
	private JSONObject extensions;
	private boolean raw;

	/**
	 * @param perspectiveId Perspective ID 
	 * @param requestLanguage The locale of the request
	 */
	public GFModelConfig(String perspectiveId, Locale requestLanguage) {
		// No theme and no extensions; raw is false.
		this(perspectiveId, requestLanguage, null, null);
	}
	
	/**
	 * @param perspectiveId Perspective ID 
	 * @param requestLocale The locale of the request
	 * @param Theme The theme information is applicable
	 */
	
	public GFModelConfig(String perspectiveId, Locale requestLocale, Theme theme, JSONObject extensions) {
		// raw defaults to false.
		this(perspectiveId, requestLocale, theme, extensions, false);
		
	}
	/**
	 * @param perspectiveId Perspective ID 
	 * @param requestLocale The locale of the request
	 */
	
	public GFModelConfig(String perspectiveId, Locale requestLocale, Theme theme, JSONObject extensions, boolean raw) {
		this.perspectiveId = perspectiveId;
		this.requestLocale = requestLocale;
		this.theme = theme;
		this.extensions = extensions;
		this.raw = raw;
	}
	
	public String getPerspectiveId() {
		return perspectiveId;
	}
	
	public Locale getRequestLocale() {
		return requestLocale;
	}
	
	public Theme getTheme() {
		return theme;
	}
	
	public JSONObject getExtensions() {
		return extensions;
	}
	
	public boolean isRaw() {
		return raw;
	}
	
}
