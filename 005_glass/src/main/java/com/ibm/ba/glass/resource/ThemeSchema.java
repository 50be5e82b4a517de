/*
 * Loads the themeSchema.json classpath resource and caches its text for getSchema to return. The
 * container calls initialize once after construction. An IOException while reading or closing is
 * logged, not thrown, so a failed read leaves the cached schema null.
 */
package com.ibm.ba.glass.resource;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides access to cached theme schema
 */

@ApplicationScoped
public class ThemeSchema {
	private static final Logger LOGGER = LoggerFactory.getLogger(ThemeSchema.class);
	private static final String THEME_SCHEMA = "themeSchema.json";
	private String schema = null;

	@PostConstruct
	public void initialize() {
		// Runs once for the application-scoped instance, and getSchema returns null until it has
		// run.
		schema = loadThemeSchema();
	}

	public String getSchema() {
		return schema;
	}

	private String loadThemeSchema() {
		String themeSchema = null;
		InputStream is = null;
		try {
			is = ThemeSchema.class.getClassLoader().getResourceAsStream(THEME_SCHEMA);
			themeSchema = IOUtils.toString(is);
		} catch (IOException e) {
			LOGGER.error("Exception:", e);
		} finally {
			// The stream is closed in finally so it is released even when reading fails.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LOGGER.error("Error closing streams.", e);
				}
			}
		}
		return themeSchema;
	}

}
