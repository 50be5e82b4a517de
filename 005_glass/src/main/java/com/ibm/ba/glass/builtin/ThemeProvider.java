package com.ibm.ba.glass.builtin;

import com.ibm.ba.glass.resource.Palette;
import com.ibm.ba.glass.utils.ByteUtils;
import com.ibm.bi.json.JsonObject;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads theme resources through this class's class loader.
 */
public class ThemeProvider {

	private static final Logger LOGGER = LoggerFactory.getLogger(ThemeProvider.class);

	@Inject
	private ByteUtils byteUtils;

	/**
	 * This method read the spec file of a given theme
	 * @param specPath = path to the spec json file of a theme under resources dir
	 */
	public JsonObject getSpec(String specPath) {
		// Only IOException is caught and turned into null. Other exceptions reach the caller, and
		// BuiltInThemeCache then skips the whole theme.
		try {
			InputStream stream = ThemeProvider.class.getClassLoader().getResourceAsStream(specPath);
			String spec = IOUtils.toString(stream);
			stream.close();
			return JsonObject.parseString(spec, true);
		} catch (IOException error) {
			LOGGER.error("Error reading Theme JSON spec", error);
		}
		return null;
	}

	/**
	 * This method reads the favicon.ico for a given theme
	 * @param faviconPath = path to the favicon.ico file of a theme
	 */
	public byte[] getFavicon(String faviconPath) {
		InputStream stream = ThemeProvider.class.getClassLoader().getResourceAsStream(faviconPath);
		return byteUtils.getByteArray(stream);
	}

	/**
	 * This method creates the palette string of a given theme
	 * @param spec = theme spec
	 * @param paletteTemplate = path to the palette template
	 */
	public String getPalette(JsonObject spec, String paletteTemplate) {
		// Any failure, including one from Palette, is logged and gives null, so the theme still
		// loads without a palette.
		try {
			Palette palette = new Palette();
			palette.initialize(spec, paletteTemplate);
			return palette.generateCSS();
		} catch (Exception error) {
			LOGGER.error("Error generating theme palette CSS file.", error);
		}
		return null;
	}

}
