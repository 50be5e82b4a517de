/*
 * Selects cached perspectives and trims their definitions for output. A criterion left null
 * matches everything, so apply(artifact) passes only artifacts that meet every criterion that was
 * set. apply(definition) returns a copy from which nested non-lensable objects are removed when
 * lensable is requested. The fields set only controls whether a definition is included.
 */
package com.ibm.ba.glass.cache;

import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PerspectiveFilter {

	private static final Logger LOGGER = LoggerFactory.getLogger(PerspectiveFilter.class);

	private String type;
	private Boolean isExtension;
	private Boolean isLensable;
	private Set<String> fields;

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setIsExtension(Boolean isExtension) {
		this.isExtension = isExtension;
	}

	public void setIsLensable(Boolean isLensable) {
		this.isLensable = isLensable;
	}

	public Boolean getIsExtension() {
		return isExtension;
	}

	public Boolean getIsLensable() {
		return isLensable;
	}

	public void setFields(Set<String> fields) {
		this.fields = fields;
	}

	public boolean containsField(String field) {
		// Null fields means no field was requested, so the answer is false.
		return fields != null && fields.contains(field) ? true : false;
	}

	public boolean apply(PerspectiveCacheArtifact artifact) {
		return applyType(artifact) && applyIsExtension(artifact) && applyIsLensable(artifact);
	}

	public JsonObject apply(JsonObject definition) {
		// Lensing works on the clone and leaves the passed definition as it was.
		JsonObject filteredDefinition = (JsonObject) definition.clone();
		lensePerspectiveDefinition(filteredDefinition);
		return filteredDefinition;
	}

	private boolean applyType(PerspectiveCacheArtifact artifact) {
		return type == null || artifact.isType(type);
	}

	private boolean applyIsExtension(PerspectiveCacheArtifact artifact) {
		return isExtension == null || isExtension.equals(artifact.isExtension());
	}

	private boolean applyIsLensable(PerspectiveCacheArtifact artifact) {
		return isLensable == null || isLensable.equals(artifact.isLensable());
	}

	private void lensePerspectiveDefinition(JsonObject definition) {
		// Only a filter set to lensable true trims the definition; false or null leaves it whole.
		if(Boolean.TRUE.equals(isLensable)) {
			filterElementsOnObject(definition, true);
		}
	}

	private void filterElementsOnObject(JsonObject json, boolean isLensable) {
		Set<Map.Entry<String, Object>> entrySet = json.entrySet();
		Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
		while(iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			Object value = entry.getValue();
			if(value instanceof JsonObject) {
				JsonObject obj = (JsonObject) value;
				Boolean lensable = getBoolean(obj, "lensable");
				// An object whose flag is missing or could not be read counts as lensable. With
				// isLensable true, a child {"lensable": false} is removed with its whole subtree,
				// while other objects are searched further.
				boolean isObjLensable = (lensable == null) ? true : lensable.booleanValue();
				if(isObjLensable == isLensable) {
					filterElementsOnObject(obj, isLensable);
				} else {
					// Removing through the iterator lets the entry set shrink during the walk
					// without a ConcurrentModificationException.
					iterator.remove();
				}
			} else if(value instanceof JsonArray) {
				filterElementsOnArray((JsonArray) value, isLensable);
			}
		}
	}

	private void filterElementsOnArray(JsonArray json, boolean isLensable) {
		// Walking backwards keeps the indexes of elements not yet visited unchanged when one is
		// removed.
		for(int i = json.size() - 1; i >= 0; i--) {
			Object value = json.get(i);
			if(value instanceof JsonObject) {
				JsonObject obj = (JsonObject) value;
				Boolean lensable = getBoolean(obj, "lensable");
				boolean isObjLensable = (lensable == null) ? true : lensable.booleanValue();
				if(isObjLensable == isLensable) {
					filterElementsOnObject(obj, isLensable);
				} else {
					json.remove(i);
				}
			} else if(value instanceof JsonArray) {
				filterElementsOnArray((JsonArray) value, isLensable);
			}
		}
	}

	private Boolean getBoolean(JsonObject json, String propertyName) {
		Boolean value = null;
		try {
			value = json.getBoolean(propertyName);
		} catch (Exception e) {
			LOGGER.error("Error parsing boolean", e);
		}
		return value;
	}
}
