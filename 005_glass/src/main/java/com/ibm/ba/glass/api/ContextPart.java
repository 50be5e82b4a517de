package com.ibm.ba.glass.api;

import com.ibm.bi.json.JsonObject;

import java.util.List;
import java.util.Locale;

public interface ContextPart {

	/**
	 * The key under which PerspectiveContextImpl stores the part. A later part with the same name
	 * replaces the earlier one.
	 */
	String getName();
	JsonObject getValue();

	/**
	 * Get the name of the theme to use in this context. May be <code>null</code>.
	 */
	String getThemeName();

	/**
	 * Get the extensions specification associated with this context. Extensions
	 * will be loaded from that spec. May be <code>null</code>.
	 */
	JsonObject getExtensions();

	/**
	 * Get the features to exclude. May be <code>null</code>.
	 */
	List<String> getExcludedFeatures();

	/**
	 * Get the perspective in which the user login should happen. May be <code>null</code>.
	 */
	String getLoginPerspective();

	String getEtagHash();
	/**
	 * Get the locale for this context.
	 */
	Locale getLocale();
	/**
	 * When true, getValue is copied into the client context.
	 */
	boolean isClientContext();
	/**
	 * Raw data exposed through PerspectiveContext.getInnerData. May be null.
	 */
	Object getInnerData();
}
