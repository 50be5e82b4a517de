/*
 * Perspective cache entry that also records the tenant owning the extension it came from; the
 * two-argument constructor leaves the tenant null.
 */
package com.ibm.bi.extension.cache;

import com.ibm.ba.glass.cache.PerspectiveCacheArtifact;

public class CAPerspectiveCacheArtifact extends PerspectiveCacheArtifact {
	private static final long serialVersionUID = 3986570225454105989L;
	private String tenantID;
	
	public CAPerspectiveCacheArtifact(String perspectiveID, boolean lensable) {
		super(perspectiveID, lensable);
	}
	public CAPerspectiveCacheArtifact(String perspectiveID, boolean lensable, String extensionID, String type, String schemaVersion, String tenantID) {
		super(perspectiveID, lensable, extensionID, type, schemaVersion);
		this.tenantID=tenantID;
	}
	/**
	 * The directory name "global" is reported as the empty tenant ID used by the endpoints; null
	 * and other names are returned as they are.
	 */
	public String getTenantID() {
		if (tenantID != null && tenantID.equals("global")){
			return "";
		}
		return tenantID;
	}
}
