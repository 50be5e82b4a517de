/*
 * Builds the bundle definition text through Rave2BundleDefinitionManager in the language fixed at
 * construction, and returns it as UTF-8 bytes.
 */
package com.ibm.ba.vis.schema.definition;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The definition of a renderer's built-in bundle, in one language.
 */
public class Rave2DefinitionConverter implements Rave2Converter {

	private final String lang;

	public Rave2DefinitionConverter(String lang) {
		this.lang = lang;
	}

	@Override
	public InputStream convert(String rave2BundleName) {
		// An id that is not one of the library's configurations throws IllegalArgumentException
		// here.
		String definition = Rave2BundleDefinitionManager.getOneLangRave2OneBundleDefinition(rave2BundleName, lang);
		return new ByteArrayInputStream(definition.getBytes(StandardCharsets.UTF_8));
	}
}
