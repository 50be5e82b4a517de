package com.ibm.ba.glass.api;

import com.ibm.bi.json.JsonObject;

import java.util.List;
import java.util.Locale;

/**
 * Null or false defaults for the optional ContextPart members. Subclasses still have to supply
 * getName, getValue and getEtagHash.
 */
public abstract class BaseContextPart implements ContextPart {
   
   @Override
	public String getThemeName() {
	   // default is null - use platform default
		return null;
	}
	
	@Override
	public JsonObject getExtensions() {
	   // default is null - no extensions
		return null;
	}
	
	@Override
	public List<String> getExcludedFeatures() {
      // default is null - no excluded features
		return null;
	}

	@Override
	public String getLoginPerspective() {
      // default is null - use platform default 
      return null;
	}
	
	@Override
	public Locale getLocale() {
      // default is null - use default locale
      return null;
	}
	
	@Override
	public boolean isClientContext() {
      // default is false
      return false;
	}
	
	@Override
  public Object getInnerData() {
    // default is null - do not make data to filter available
    return null;
  }
	

}
