package com.ibm.ba.glass.loader;

import java.util.ResourceBundle;

import org.apache.wink.json4j.JSONObject;

/**
 * An object used to store information about a container (i.e. Theme or Extension)
 */
public class ContributionObject {

	/** The container json spec */
	private JSONObject json;
	
	/** True if the file is the application file for the extension */
	private boolean isApplication;
	
	/** The resource bundle */
	private ResourceBundle resourceBundle;
	
	/** True if it is an extension */
	private boolean isExtension;
	
	/**
	 * Constructor
	 * @param json
	 * @param isApplicationFile
	 * @param resourceBundle
	 * @param isExtension
	 */
	public ContributionObject(JSONObject json, boolean isApplicationFile, ResourceBundle resourceBundle, boolean isExtension) {
		super();
		this.setJson(json);
		this.setApplication(isApplicationFile);		
		this.setResourceBundle(resourceBundle);
		this.isExtension = isExtension;
	}
	
	/**
	 * Constructor
	 * @param json
	 * @param isApplicationFile
	 * @param resourceBundle
	 */
	public ContributionObject(JSONObject json, boolean isApplicationFile, ResourceBundle resourceBundle) {
		// This form always produces a non-extension; use the four-argument constructor to mark an
		// extension.
		this(json, isApplicationFile, resourceBundle, false);
	}
	
	/**
	 * Constructor
	 * @param json
	 */
	public ContributionObject(JSONObject json) {
		// Only the spec is set; resourceBundle stays null and isApplicationFile() and
		// isExtension() both return false.
		this.setJson(json);
	}
	
	/**
	 * Every field keeps its default: getJson() and getResourceBundle() return null, and both flags
	 * are false.
	 */
	public ContributionObject() {
	}
	
	public JSONObject getJson() {
		return json;
	}
	
	private void setJson(JSONObject json) {
		this.json = json;
	}

	public boolean isApplicationFile() {
		return isApplication;
	}
	
	private void setApplication(boolean isApplication) {
		this.isApplication = isApplication;
	}
	
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}
	
	private void setResourceBundle(ResourceBundle resourceBundle) {
		this.resourceBundle = resourceBundle;
	}
	
	public boolean isExtension() {
		return isExtension;
	}
}
