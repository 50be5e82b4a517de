/*
 * Contract for a named spec that returns itself as JSON.
 */
package com.ibm.ba.glass.resource;

import com.ibm.bi.json.JsonObject;

public interface Specification {
	public String getName();
	public JsonObject getJsonSpec();
}
