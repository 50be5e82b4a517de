package com.ibm.ba.glass.model;

import com.ibm.ba.glass.parser.Parser;
import com.ibm.ba.glass.parser.Parsers;
import com.ibm.ba.glass.parser.RequireJSParser;
import com.ibm.ba.glass.parser.ScriptParser;
import com.ibm.ba.glass.parser.ServicesParser;
import com.ibm.ba.glass.parser.StyleParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Represents the special case {@link GFFeature} that is the "master wrapper" of the Perspective
 */
public class GFPerspective extends JSONBase {

	// The ordered list of capabilities defined for this perspective
	private List<String> capabilities;

	// A visual label representing the perspective
	private String label;

	// Indicates if the Perspective supports lensing
	private Boolean isLensable;
	
	// List of parsers that will be used to read the different type of
    // services artifacts
    private Parsers parsers = new Parsers(Arrays.<Parser>asList(
          new ServicesParser(),
          new RequireJSParser(),
          new ScriptParser(),
          new StyleParser()));
	
	/**
	 * Reads in the content of the Perspective
	 */
	public void read(JSONObject json) {
        // read sets only label, lensable and capabilities. Parser contributions come from
        // readContribution.
        label = getJsonProperty(json, "label", String.class, "label");
        isLensable = getJsonProperty(json, "lensable", Boolean.class, "label");
		readCapabilities(json);
	}
        
    public void readContribution(JSONObject json){
        // Passes the JSON to the parser set built above: services, RequireJS, script and style.
        parsers.readAll(json);
    }
    
	/**
	 * Writes the perspective properties and the parser contributions into the JSON
	 */
	public void write(JSONObject json) throws JSONException {
		// label and lensable are written only when set. Parser output follows them.
		if (label != null) {
			json.put("label", label);
		}
		if (isLensable != null) {
			json.put("lensable", isLensable);
		}
		parsers.writeAll(json);
		
		
	}

	/**
	 * Getter for capabilities
	 */
	public List<String> getCapabilities() {
		return capabilities;
	}

	/**
	 * Getter for label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Setter for label
	 */
	protected void setLabel(String value) {
		this.label = value;
	}

	/**
	 * Getter for isLensable
	 */
	public Boolean getIsLensable() {
		return isLensable;
	}

	/**
	 * Setter for isLensable
	 */
	protected void setIsLensable(Boolean value) {
		isLensable = value;
	}

	/**
	 * Reads the list of capabilities
	 */
	protected void readCapabilities(JSONObject json) {
		try {
			// If capabilities is missing, the field stays null rather than becoming an empty list.
			if (json == null || !json.has("capabilities")) {
				return;
			}

			// A value that is not a JSONArray, or an entry that is not a String, throws
			// ClassCastException. Only JSONException is caught here. Capability order is
			// preserved.
			JSONArray rawCapabilities = (JSONArray) json.get("capabilities");
			if (rawCapabilities != null) {
				capabilities = new ArrayList<String>(rawCapabilities.size());
				for (int i = 0; i < rawCapabilities.size(); i++) {
					capabilities.add((String) rawCapabilities.get(i));
				}
			}
		}
		catch (JSONException e) {
			// Eat this since capabilities are optional
			return;
		}

	}
}
