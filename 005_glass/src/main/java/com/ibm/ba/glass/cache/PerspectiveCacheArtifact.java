/*
 * Serializable record of one cached perspective: its ID and whether it is lensable, plus the
 * extension ID, type and numeric schema version for extensions. Only the definition can change
 * after construction.
 */
package com.ibm.ba.glass.cache;

import com.ibm.bi.json.JsonObject;

import java.io.Serializable;

public class PerspectiveCacheArtifact implements Serializable {

	private static final long serialVersionUID = 1345029177679080651L;

	private final String perspectiveId;
	private final String type;
	private final String extensionId;
	private final Double schemaVersion;
	private JsonObject definition;
	private final boolean lensable;

	public PerspectiveCacheArtifact(String perspectiveId, boolean isLensable) {
		this(perspectiveId, isLensable, null, null, null);
	}

	public PerspectiveCacheArtifact(String perspectiveId, boolean isLensable, String extensionId, String type, String schemaVersion) {
		this.perspectiveId = perspectiveId;
		this.extensionId = extensionId;
		this.lensable = isLensable;
		this.type = type;
		// The version text is parsed as a number, so "2" becomes 2.0; a non-numeric string throws
		// NumberFormatException.
		this.schemaVersion = schemaVersion != null ? new Double(schemaVersion) : null;
		this.definition = null;
	}

	public String getPerspectiveId() {
		return perspectiveId;
	}

	public String getExtensionId() {
		return extensionId;
	}

	public String getType() {
		return type;
	}

	public Double getSchemaVersion() {
		return schemaVersion;
	}

	public boolean isType(String queryType) {
		// Type filtering applies only to schema versions above 1.0. For example, version 2.0 with
		// type "a" matches the query "A" but not "b", while version 1.0 or no version matches any
		// query.
		if(schemaVersion == null || schemaVersion <= 1.0 || queryType == null || queryType.equalsIgnoreCase(type)) {
			return true;
		}
		return false;
	}

	public boolean isExtension() {
		if(extensionId != null) {
			return true;
		}
		return false;
	}

	public boolean isLensable() {
		return lensable;
	}

	public void setDefinition(JsonObject definition) {
		this.definition = definition;
	}

	public JsonObject getDefinition() {
		return definition;
	}
}
