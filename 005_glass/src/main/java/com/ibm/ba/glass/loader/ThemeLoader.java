package com.ibm.ba.glass.loader;

import com.ibm.ba.glass.exception.InvalidInputException;
import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.ba.glass.utils.ESException;

import java.io.InputStream;
import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import org.apache.wink.json4j.JSONObject;

/**
 * Operations to list, download, upload and delete themes. Implementations may declare fewer
 * exceptions than these signatures allow.
 */
public interface ThemeLoader {

	/**
	 * Will initialize and store the HttpServletRequest.
	 *
	 * @param request
	 */
	public void setHttpServletRequest(HttpServletRequest request);

	/**
	 * Returns a list of themes deployed
	 *
	 * @return the list of themes folders deployed.
	 * @throws  ESException
	 *         If the JSONObject representing the theme list could not be
	 *         created.
	 */
	public JSONObject getThemes() throws ESException;

	/**
	 * Finds and returns a specific theme contents downloaded as ZIP.
	 *
	 * @param name
	 *            the theme folder name
	 * @return theme zip file
	 * @throws  ESException
	 * 	  If the operation cannot be completed
	 */
	public byte[] getThemeZip(String name) throws ESException;


	/**
	 * Deletes the selected theme.
	 * @param name - name of the theme to delete
	 * @throws ESException - if deletion fails
	 */
	public void deleteTheme(String name) throws ESException, ResourceNotFoundException;

	/**
	 * Uploads a theme.
	 * @param name - the theme name
	 * @param zipStream - theme content (zip) to upload
	 * @return JSON object containing the result
	 *
	 * @throws  ESException
	 *              If the operation cannot be completed
	 * @throws InvalidInputException - invalid
	 */
	public JSONObject uploadTheme(String name, InputStream zipStream)
			throws ESException, InvalidInputException;

	/**
	 * @return Get theme upload target URI, throw UnsupportedOperationException, if target API endpoint
	 * 		is not enabled for uploads
	 */
	public default URI getUploadLocation() {
		// The default always throws. Implementations whose upload endpoint is enabled must
		// override this.
		throw new UnsupportedOperationException();
	}

	/**
	 * Pre-processing step for theme upload.
	 *
	 * @param zipStream - theme zip
	 */
	public void initialize(InputStream zipStream) throws ESException;
}
