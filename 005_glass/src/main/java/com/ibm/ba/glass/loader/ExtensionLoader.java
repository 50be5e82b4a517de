package com.ibm.ba.glass.loader;

import com.ibm.ba.glass.exception.InvalidInputException;
import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.ba.glass.resource.BaseJaxrsFileResource;
import com.ibm.ba.glass.utils.ESException;

import java.io.InputStream;
import java.net.URI;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.PathSegment;

import org.apache.wink.json4j.JSONObject;

/**
 * Extension loader interface
 */
public interface ExtensionLoader {

	
	/**
	 * Sets the request
	 * @param req
	 */
	void setHttpServletRequest(HttpServletRequest req);
	
	/**
	 * Initializes the loader from a zip file
	 * @param zipStream the zip file
	 * @throws ESException
	 */
	void initialize(InputStream zipStream) throws ESException;
	
	/**
	 * Gets zip version of an extensions
	 * @param extensionName
	 * @return
	 * @throws ESException
	 */
	byte[] getExtensionZip(String extensionName) throws ESException;
	
	/**
	 * Loads extensions from the file system
	 * @return
	 * @throws ESException
	 */
	JSONObject getExtensions() throws ESException;
	
	/**
	 * Deletes an extension from the file system
	 * @param extensionName
	 * @throws ResourceNotFoundException 
	 * @throws InvalidInputException 
	 */
	void deleteExtension(String extensionName) throws ESException, InvalidInputException, ResourceNotFoundException;
	
	/**
	 * Uploads an extension to the file system
	 * @param extensionName
	 * @param zipData
	 * @throws InvalidInputException 
	 */
	JSONObject uploadExtension(String extensionName, InputStream zipData) throws ESException, InvalidInputException;

	/**
	 * Get the JaxrsFile for an extension
	 * @param extensionName
	 * @param pathSegments
	 * @return
	 * @throws ESException 
	 */
	BaseJaxrsFileResource getJaxrsFile(String extensionName, List<PathSegment> pathSegments) throws ESException;

	/**
	 * The default always throws UnsupportedOperationException, so only implementations that
	 * override this can report an upload location. Callers that hold just an ExtensionLoader must
	 * be ready for the exception. It is not declared in the throws clause because it is unchecked.
	 */
	default URI getUploadLocation() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the master extension
	 * @return the master extension
	 * @throws ESException 
	 * 
	 */
	JSONObject getMasterExtension() throws ESException;

	/**
	 * Returns last modified date of the master extension
	 * @return the last modified date
	 * @throws ESException 
	 */
	Date getMasterExtensionLastModified() throws ESException;
}
