/*
 * Serves a theme favicon. A theme counts as built-in when it has no pathInZip or BuiltInThemes
 * knows its id. Built-in themes take their bytes from BuiltInThemes, while others read the file at
 * pathInZip through the parent. A missing favicon in either case yields an empty stream and a
 * warning.
 */
package com.ibm.ba.glass.resource;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolver for theme favicon resource; the media type follows the file extension.
 *
 */
public class ThemeFavIconResource extends ThemeResource {
	private String pathInZip;
	private static final Logger LOGGER = LoggerFactory.getLogger(ThemeFavIconResource.class);

	public void initialize(String themeName, String pathInZip) {
		super.initialize("themes", themeName, pathInZip);
		this.pathInZip = pathInZip;
	}

	@Override
	public void initialize(String customizationFolder, String themeName, String pathInZip) {
		super.initialize(customizationFolder, themeName, pathInZip);
		this.pathInZip = pathInZip;
	}

	@Override
	protected InputStream getInputStream() throws FileNotFoundException {
		InputStream inputStream;
		if (isBuiltInTheme()) {
			String themeId = getThemeName();
			byte[] favicon = builtInThemes.getFavicon(themeId);
			if (favicon == null) {
				favicon = new byte[0];
				LOGGER.warn("Could not find favicon for themeId: " + themeId);
			}
			inputStream = new ByteArrayInputStream(favicon);
		} else {
			inputStream = getDefaultInputStream();
		}
		return inputStream;
	}

	public String getPathInZip() {
		return pathInZip;
	}

	protected InputStream getDefaultInputStream() throws FileNotFoundException {
		try {
			return super.getInputStream();
		} catch (FileNotFoundException e) {
			LOGGER.warn("Could not find favicon for themeId: " + getThemeName());
			// no favicon deployed for a non built-in theme: serve an empty one instead of the built-in theme's
			return new ByteArrayInputStream(new byte[0]);
		}
	}
	protected boolean isBuiltInTheme() {
		String themeId = getThemeName();
		return pathInZip == null || builtInThemes.isBuiltIn(themeId);
	}

	/**
	 * Built-in themes are always "image/png". Otherwise the text after the last dot is lower-cased
	 * and mapped, so "img/Icon.SVG" gives "image/svg+xml". A path with no dot or an unlisted
	 * extension gives null.
	 */
	@Override
	public String getMediaType() {
		if (isBuiltInTheme()) {
			return "image/png";
		} else {
			HashMap<String, String> mediaTypeByExtension = new HashMap<String, String>();
			mediaTypeByExtension.put("svg", "image/svg+xml");
			mediaTypeByExtension.put("png", "image/png");
			mediaTypeByExtension.put("jpg", "image/jpg");
			mediaTypeByExtension.put("jpeg", "image/jpeg");
			mediaTypeByExtension.put("gif", "image/gif");
			String[] tokens = pathInZip.split("\\.");
			String ext = tokens[tokens.length - 1];
			return mediaTypeByExtension.get(ext.toLowerCase());
			
		}
	}

}
