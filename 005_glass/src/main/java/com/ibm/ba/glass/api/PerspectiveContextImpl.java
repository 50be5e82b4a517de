/*
 * Holds the settings of one perspective request, together with named context parts. Setters fill
 * the settings, and addContextPart registers parts by name. The getters return values as stored,
 * and the lookups fetch a part's value or inner data by name. getClientContext gathers only the
 * parts flagged for the client into one JSON object.
 */
package com.ibm.ba.glass.api;

import com.ibm.ba.glass.defaults.DefaultTheme;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

public class PerspectiveContextImpl implements PerspectiveContext {

	private List<String> excludedFeatures = new ArrayList<String>();
	private String loginPerspective = "login";
	private Locale locale = Locale.ENGLISH;
	private String etagHash;

	private String themeName;
	
	/**
	 * Keyed by part name, so adding a part whose name already exists replaces the earlier one, and
	 * iteration runs in sorted name order.
	 */
	private Map<String,ContextPart> contextParts = new TreeMap<String,ContextPart>();

	@Inject private DefaultTheme defaultTheme;
	private JsonObject extensions;
	 
   /**
    * Runs after injection, so defaultTheme is set here; the theme name starts as the default
    * theme's ID until setThemeName overrides it.
    */
   @PostConstruct
   public void initialize() {
       this.themeName = this.defaultTheme.getID();
   }
	
	@Override
	public List<String> getExcludedFeatures() {
		return excludedFeatures;
	}
	
	public void setExcludedFeatures(List<String> excludedFeatures) {
		this.excludedFeatures = excludedFeatures;
	}
	
	@Override
	public String getLoginPerspective() {
		return loginPerspective;
	}
	
	public void setLoginPerspective(String loginPerspective) {
		this.loginPerspective = loginPerspective;
	}
	
	@Override
	public Locale getLocale() {
		return locale;
	}
	
	public void setLocale(Locale locale) {
		this.locale = locale;
	}
	
	@Override
	public String getEtagHash() {
		return etagHash;
	}
	
	public void setEtagHash(String etagHash) {
		this.etagHash = etagHash;
	}

	@Override
	public String getThemeName() {
		return this.themeName;
	}
	
	@Override
   public JsonObject getExtensions() {
      return this.extensions;
   }
	
	public void setExtensions(JsonObject extensions) {
	   this.extensions = extensions;
	}
	
	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}
	
	public void addContextPart(ContextPart part) {
		this.contextParts.put(part.getName(), part);
	}
	
	protected Map<String,ContextPart> getContextParts() {
		return this.contextParts;
	}
	
	@Override
	public JsonObject getAdditionalContext(String name) {
		// An unknown name yields null rather than an exception; getInnerData below behaves the
		// same way.
		ContextPart part = getContextParts().get(name);
		return (part!=null) ? part.getValue() : null;
	}
	
	@Override
   public Object getInnerData(String name) {
      ContextPart part = getContextParts().get(name);
      return (part!=null) ? part.getInnerData() : null;
   }
	
	@Override
	public JsonObject getClientContext() {
		JsonObject clientContext = new JsonObject();
		Collection<ContextPart> parts = getContextParts().values();
		for(ContextPart p : parts) {
			// Parts not flagged for the client are left out entirely.
			if(p.isClientContext()) {
				// A client part must return a non-null value here, since getArray is called on it
				// directly.
				JsonObject json = p.getValue();
				// If the value holds an array under KEY_VALUES, only that array is exported;
				// otherwise the whole object is. For example, a part "caps" with
				// {KEY_VALUES:[a,b]} becomes "caps":[a,b].
				JsonArray jsonArray = json.getArray(Constants.KEY_VALUES);
				clientContext.set(p.getName(), (jsonArray!=null) ? jsonArray : json);
			}
		}
		return clientContext;
	}


	
}
