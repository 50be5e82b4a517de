/*
 * Serves a theme's spec.json as JSON, giving ThemeResource the spec file name. getResourceAsJson
 * takes the read lock and returns the built-in spec when the theme name is built in. Otherwise it
 * parses the theme's file, and uses the injected default theme spec when that file is missing.
 * write serializes the result to the stream and turns a wrapped ESException into
 * ResourceNotFoundException or IOException.
 */
package com.ibm.ba.glass.resource;

import com.ibm.ba.glass.defaults.DefaultTheme;
import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.bi.json.JsonObject;
import com.ibm.bi.json.JsonParser;
import com.ibm.bi.json.JsonWriter;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.locks.Lock;

import javax.inject.Inject;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Read / get info theme spec
 *
 */
public class ThemeSpecResource extends ThemeResource {

	@Inject
	private DefaultTheme defaultTheme;

	private static final Logger LOGGER = LoggerFactory.getLogger(ThemeSpecResource.class);

	

	/**
	 * Initialize theme resource
	 */

	public void initialize(String themeName) {
		// Uses the themes folder; some initialize overload must run before getResourceAsJson,
		// which reads the theme name it sets.
		initialize("themes", themeName, "spec.json");
	}

	/**
	 * Initialize theme resource from the given customization folder
	 * 
	 * @param customizationFolder
	 * @param themeName
	 */

	public void initialize(String customizationFolder, String themeName) {
		initialize(customizationFolder, themeName, "spec.json");
	}

	@Override
	public JsonObject getResourceAsJson() throws ESException {
		FileReader reader = null;
		JsonObject result = null;
		Lock lock = getLock().readLock();
		// The lock covers the built-in lookup and the file parse, and finally releases it on every
		// path, including the rethrow below.
		lock.lock();
		try {
			String themeId = getThemeName();
			if (builtInThemes.isBuiltIn(themeId)) {
				result = builtInThemes.getSpec(themeId);
			} else {
				JsonParser parser = getJsonParser();
				try {
					reader = getFileReader();
					result = (JsonObject) parser.parse(reader);
					reader.close();
				} catch (FileNotFoundException e) {
					// treat missing file as warning and fall back to the default theme spec
					LOGGER.warn("Could not find spec for themeId: " + themeId + ". Using Default theme spec instead.");
					// A missing custom spec is not an error: the caller receives the default
					// theme's spec instead.
					result = defaultTheme.getSpec();
				}
			}
		} catch (Exception e) {
			// Any other failure is wrapped, including a parse error or a parsed value that is not
			// a JsonObject and so fails the cast.
			throw new ESException("Failed to parse json file", e);
		} finally {
			// Closes the reader when parse throws before reader.close runs; on the normal path the
			// reader is simply closed again.
			IOUtils.closeQuietly(reader);
			lock.unlock();
		}
		return result;
	}

	@Override
	public void write(OutputStream out) throws IOException {
		try {
			JsonWriter writer = this.getJsonWriter();
			writer.write(out, this.getResourceAsJson());
		} catch (ESException ese) {
			if (ese.getCause() instanceof FileNotFoundException) {
				// A FileNotFoundException cause becomes ResourceNotFoundException; every other
				// ESException is rethrown wrapped in IOException.
				throw new ResourceNotFoundException(ese.getCause());
			}
			throw new IOException(ese);
		}
	}
	
	protected JsonWriter getJsonWriter() {
		return new JsonWriter(false);
	}

	@Override
	public String getMediaType() {
		return "application/json";
	}
}
