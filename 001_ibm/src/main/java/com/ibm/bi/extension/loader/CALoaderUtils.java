/*
 * Chooses the folder a customization is served from: the tenant's folder under the group when it
 * holds a directory named after the customization, and otherwise the group's "global" folder. For
 * example, with group "themes", name "dark" and tenant "t1", the result is "themes/t1" only if
 * root/themes/t1/dark is a directory; otherwise it is "themes/global".
 */
package com.ibm.bi.extension.loader;

import com.ibm.ba.glass.annotations.Managed;
import com.ibm.ba.glass.resource.RootFolder;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.bi.glass.services.UserProfileSettings;

import java.io.File;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

public class CALoaderUtils {

	@Inject 
	private UserProfileSettings ups;
	
	@Inject
	@Managed
	private RootFolder rootFolder;
	
	public String getCustomizationFolder(String customizationGroup, String customizationName,
			HttpServletRequest httpServletRequest) throws ESException {
		String tenantID;
		// If the tenant lookup fails, the empty ID sends the request to the global folder instead
		// of failing.
		try {
			tenantID = ups.getCurrentUserTenantID(httpServletRequest);
		} catch (ESException error) {
			tenantID = "";
		}
		String tenantPath = customizationGroup + File.separator + tenantID;
		String globalTenantPath = customizationGroup + File.separator + "global";
		if (tenantID.isEmpty() || !customizationExistsInTenant(customizationGroup, customizationName, tenantID)) {
			return globalTenantPath;
		}
		return tenantPath;
	}
	
	private boolean customizationExistsInTenant(String customizationGroup, String customizationName, String tenantID) 
			throws ESException {
		String folderPath = rootFolder.getRootFolderPath() + File.separator + customizationGroup
				+ File.separator + tenantID
				+ File.separator + customizationName;
		return new File(folderPath).isDirectory();
	}
}
