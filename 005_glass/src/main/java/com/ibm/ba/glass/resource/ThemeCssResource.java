/*
 * Serves a theme's palette.css. Built-in themes take their palette string from BuiltInThemes.
 * Other themes read "css/palette.css" under the customization folder through the parent, which
 * defaults to "themes", and fall back to the injected default theme's palette when that file is
 * missing.
 */
package com.ibm.ba.glass.resource;

import com.ibm.ba.glass.defaults.DefaultTheme;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolver for theme palette.css resource
 *
 */
public class ThemeCssResource extends ThemeResource {
	@Inject
	private DefaultTheme defaultTheme;
	private static final Logger LOGGER = LoggerFactory.getLogger(ThemeCssResource.class);

	public void initialize(String themeName) {
		initialize("themes", themeName, "css" + File.separator + "palette.css");
	}

	public void initialize(String customizationFolder, String themeName) {
		initialize(customizationFolder, themeName, "css" + File.separator + "palette.css");
	}

	@Override
	protected InputStream getInputStream() throws FileNotFoundException {
		String themeId = getThemeName();
		InputStream inputStream;
		if (builtInThemes.isBuiltIn(themeId)) {
			String palette = builtInThemes.getPalette(themeId);
			// getBytes uses the platform default charset.
			inputStream = new ByteArrayInputStream(palette.getBytes());
		} else {
			// trying to get the default InputStream built by main themeResource
			try {
				inputStream = getDefaultInputStream();
			} catch (FileNotFoundException e) {
				LOGGER.warn("Could not find palette for themeId: " + themeId + ". Using Default theme palette instead.");
				inputStream = new ByteArrayInputStream(defaultTheme.getPalette().getBytes());
			}
		}
		return inputStream;
	}

	protected InputStream getDefaultInputStream() throws FileNotFoundException {
		return super.getInputStream();
	}

}
