/*
 * Serves theme operations (list, download as zip, delete, upload) by delegating to base-class
 * helpers, and supplies the theme container path, the "themes" URI segment, the base URI and a
 * file-system theme loader. The variants without a tenant ID resolve it from the current request
 * through ups. The request set in setHttpServletRequest is used for those lookups, and it is also
 * forwarded to the file-system loader.
 */
package com.ibm.bi.extension.loader;

import com.ibm.ba.glass.annotations.Loader;
import com.ibm.ba.glass.exception.InvalidInputException;
import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.ba.glass.loader.FSBaseLoader;
import com.ibm.ba.glass.loader.FSThemeLoader;
import com.ibm.ba.glass.loader.ThemeLoader;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.bi.json.JsonObject;

import java.io.InputStream;
import java.net.URI;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Loader("NorbeviaAnalytics")
public class CAThemeLoader extends CABaseLoader implements ThemeLoader {

	public static final String CONTAINER_PATH = "/catalog/catalogFolder[@name='Themes']";
	public static final String THEMES = "themes";
	private static final Logger LOGGER = LoggerFactory.getLogger(CAThemeLoader.class);

	/**
	 * Set by setter injection with the file-system theme loader; getFSLoader and initialize hand
	 * work to it.
	 */
	private FSThemeLoader fsLoader;
	
	@Inject
	public void setTheme(@Loader("FileSystem") FSThemeLoader fsLoader) {
		this.fsLoader = fsLoader;
	}	
	
	/**
	 * Fails before any query when no content manager is available; null customizations produce an
	 * empty object rather than null.
	 */
	public JSONObject getThemes() throws ESException {
		if (getContentManager() == null) {
			String msg = "Error getting CM";
			LOGGER.error(msg);
			throw new ESException(msg);
		}
		JSONObject result = null;
		try {
			JsonObject customizations = getCustomizations();
			if (customizations == null) {
				result = new JSONObject();
			} else {
				// A round trip through JSON text converts between the two JSON libraries.
				result = new JSONObject(customizations.toString());
			}
		} catch (JSONException je) {
			String msg = "Error parsing JSON result";
			LOGGER.error(msg);
			throw new ESException(msg);
		}
		return result;
	}
	
	public byte[] getThemeZip(String themeName) throws ESException {
		// The tenant comes from the current request; getThemeZipWithTenantID skips this lookup for
		// callers that already know it.
		String tenantID = ups.getCurrentUserTenantID(httpServletRequest);
		return getZip(themeName, tenantID);
	}
	
	public byte[] getThemeZipWithTenantID(String themeName, String tenantID) throws ESException{
		return getZip(themeName, tenantID);
	}
	
	public void deleteTheme(String themeName) throws ESException, ResourceNotFoundException {
		String tenantID = ups.getCurrentUserTenantID(httpServletRequest);
		deleteThemeWithTenantID(themeName, tenantID);
	}
	
	public void deleteThemeWithTenantID(String themeName, String tenantID) throws ESException, ResourceNotFoundException {
		delete(themeName, tenantID);
	}
	
	public JSONObject uploadTheme(String themeName, InputStream zipStream) throws ESException, InvalidInputException {
		return upload(themeName, zipStream);
	}
	
	@Override
	public URI getUploadLocation() {
		return buildLocation();
	}
	
	/**
	 * The zip goes straight to the file-system loader.
	 */
	public void initialize(InputStream zipStream) throws ESException {	
		fsLoader.initialize(zipStream);
	}
	
	@Override
	protected String getBaseUri() {
		// Themes are addressed under the "/plugins" path of the base URL.
		return biLoader.getBaseURL() + "/plugins";
	}
	
	@Override
	public String getParentObjectPath() {
		return CONTAINER_PATH;
	}

	@Override
	public FSBaseLoader getFSLoader() {
		return fsLoader;
	}

	@Override
	protected String getURIPathName() {
		return THEMES;
	}
	
	public void setHttpServletRequest(HttpServletRequest request) {
		this.httpServletRequest = request;
		fsLoader.setHttpServletRequest(request);
	}
}
