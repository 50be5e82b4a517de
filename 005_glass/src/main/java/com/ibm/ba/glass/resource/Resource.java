package com.ibm.ba.glass.resource;

import com.ibm.ba.glass.utils.ESException;
import com.ibm.bi.json.JsonObject;

import java.io.IOException;
import java.util.Date;

/**
 * Interface to handle interaction with some entities inside the rootFolder such as specification and themes.
 *
 */

public interface Resource extends CustomizationResource {

	boolean delete();

	void update(String str) throws ESException;

	String getResourceAsString() throws IOException;

	/**
	 * ResourceFile returns null when the file is missing or cannot be parsed.
	 */
	JsonObject getResourceAsJson();

	/**
	 * ResourceFile reports the current time for a missing file.
	 */
	Date getLastModified();

	boolean exists();

}
