/*
 * Mutable holder pairing a perspective name with its JSON specification; the constructor and
 * setters store the given values as they are, without any checks.
 */
package com.ibm.ba.glass.resource;

import org.apache.wink.json4j.JSONObject;

public class Perspective {

	private String perspectiveName;
	private JSONObject perspectiveSpec;

	public Perspective(String perspectiveName, JSONObject perspectiveSpec) {
		this.perspectiveName = perspectiveName;
		this.perspectiveSpec = perspectiveSpec;
	}

	public void setPerspectiveName(String perspectiveName) {
		this.perspectiveName = perspectiveName;
	}

	public String getPerspectiveName() {
		return this.perspectiveName;
	}

	public void setPerspectiveSpec(JSONObject perspectiveSpec) {
		this.perspectiveSpec = perspectiveSpec;
	}

	public JSONObject getPerspectiveSpec() {
		return this.perspectiveSpec;
	}

}
