/*
 * Wraps a parsed theme spec JSON object and fixes its name when constructed, checking any name
 * supplied by the caller against the spec's own name field.
 */
package com.ibm.ba.glass.resource;

import com.ibm.ba.glass.exception.InvalidInputException;
import com.ibm.ba.glass.utils.GlassCommonMessageKeys;
import com.ibm.bi.json.JsonObject;

/**
 * 
 * Theme specification object
 * 
 */
public class ThemeSpecification implements Specification {
	private static final String SPEC_NAME = "name";
	private static final String SPEC_COLORS = "colors";
	private String name;
	private JsonObject spec;

	/**
	 * A null name takes the spec's name field. Otherwise the two must be equal: name "dark" with a
	 * spec named "light" throws InvalidInputException carrying "light".
	 */
	public ThemeSpecification(JsonObject specification, String name) throws InvalidInputException {
		this.spec = specification;
		if (name == null) {
			this.name = specification.getString(SPEC_NAME);
		} else {
			if (!name.equals(specification.getString(SPEC_NAME))) {
				throw new InvalidInputException(GlassCommonMessageKeys.INVALID_CUSTOMIZATION_NAME,
						specification.getString(SPEC_NAME));
			}
			this.name = name;
		}
	}

	@Override
	public String getName() {
		return this.name;
	}

	public JsonObject getColors() {
		// The cast throws ClassCastException when the colors entry is not a JSON object.
		return (JsonObject) this.spec.get(SPEC_COLORS);
	}

	@Override
	public JsonObject getJsonSpec() {
		return this.spec;
	}
}
