package com.ibm.ba.glass.resource;

import com.ibm.ba.glass.utils.ESException;

/**
 *
 * Defines entities and methods related to the root path in the file system.
 *
 */

public interface RootFolder {
	String getRootFolderPath() throws ESException;
	String getExtensionsFolderPath() throws ESException ;
	String getExtensionsRoot() throws ESException;
	/**
	 * Relative to the root folder path; FSRootFolder returns "extensions".
	 */
	String getExtensionsRelativePath();
}
