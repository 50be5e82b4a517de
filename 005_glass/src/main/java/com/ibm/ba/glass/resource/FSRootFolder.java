/*
 * Resolves folder paths from the system property "com.ibm.ba.fsRootFolder", falling back to the
 * process's current working directory; both extension folder methods return root plus separator
 * plus "extensions", for example "/opt/app/extensions".
 */
package com.ibm.ba.glass.resource;

import com.ibm.ba.glass.annotations.Folder;
import com.ibm.ba.glass.utils.ESException;

import java.io.File;

@Folder("FSRootFolder")
public class FSRootFolder implements RootFolder {
	@Override
	public String getRootFolderPath() throws ESException {
		String property = System.getProperty("com.ibm.ba.fsRootFolder");
		if (property == null) {
			property = new File("").getAbsolutePath();
		}
		return property;
	}

	@Override
	public String getExtensionsFolderPath() throws ESException {
		return getRootFolderPath() + File.separator + getExtensionsRelativePath();
	}

	@Override
	public String getExtensionsRoot() throws ESException {
		return getRootFolderPath() + File.separator + getExtensionsRelativePath();
	}

	@Override
	public String getExtensionsRelativePath() {
		return "extensions";
	}

}
