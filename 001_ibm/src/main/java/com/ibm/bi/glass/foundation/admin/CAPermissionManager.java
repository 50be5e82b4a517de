package com.ibm.bi.glass.foundation.admin;

import com.ibm.ba.glass.api.PermissionManager;
import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.ba.glass.utils.JsonObjectUtils;
import com.ibm.bi.glass.foundation.utils.CARequestUtils;
import com.ibm.bi.glass.services.UserProfileSettings;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CA permission manager.
 */
public class CAPermissionManager implements PermissionManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(CAPermissionManager.class);
	private static final String USER_CAPABILITIES = "userCapabilities";
	private static final String DATA = "data";
	private static final String PERMISSIONS = "permissions";
	private static final String CAN_USE_PORTAL_ADMINISTRATION_TOOL = "canUsePortalAdministrationTool";

	private static final String PERMISSION_WRITE = "write";
	private static final String PERMISSION_READ = "read";

	@Inject
	private UserProfileSettings ups;

	/**
	 * Determines whether a customization with a tenant ID can be deleted by the current user.
	 */
	public boolean canDeleteTenantCustomization(HttpServletRequest httpServletRequest, String tenantID) {
		// Deletion is only allowed if canDeleteTheme and the tenant check passes
		// (empty user tenant, system admin, or matching tenant ID)
		return canDeleteTheme(httpServletRequest) && canDeleteFromTenantID(httpServletRequest, tenantID);
	}

	 /**
	   * Determines whether the user can delete tenantsuid (custom TenantID) customizations.
	   * @param httpServletRequest The HTTP request.
	   * @param customizationTenantID The tenant ID to delete customization from.
	   */
	  private boolean canDeleteFromTenantID(HttpServletRequest httpServletRequest, String customizationTenantID) {
		  try {
			  String currentUserTenantID = ups.getCurrentUserTenantID(httpServletRequest);
			  // If the user has no tenant ID, everyone can delete customizations
			  if (currentUserTenantID.isEmpty()) return true;
			  // If the customization ID matches the user's ID, or they are a system admin, true
			  return (customizationTenantID.equals(currentUserTenantID) || ups.isSystemAdmin(httpServletRequest));
		  } catch (ESException e) {
			  // Any failure to read the tenant ID denies deletion instead of passing the error to
			  // the caller.
			  LOGGER.error("Unable to get current user's tenant ID.");
			  return false;
		  }
	  }

	/**
	 * Upload needs both the portal administration capability and write permission on the Themes
	 * folder. Either set is empty when its lookup fails, and then the answer is false.
	 */
	public boolean canUploadTheme(HttpServletRequest httpServletRequest) {
		final Set<String> capabilities = getCapabilities(httpServletRequest);
		final Set<String> themePermissions = getThemePermissions(httpServletRequest);
		return canWriteTheme(capabilities, themePermissions);
	}

	/**
	 * Download uses the same capability check as upload but needs read permission instead of
	 * write.
	 */
	@Override
	public boolean canDownloadTheme(HttpServletRequest httpServletRequest) {
		final Set<String> capabilities = getCapabilities(httpServletRequest);
		final Set<String> themePermissions = getThemePermissions(httpServletRequest);
		return canReadTheme(capabilities, themePermissions);
	}

	/**
	 * Delete shares the upload rule. Changing canUploadTheme also changes who can delete themes
	 * and tenant customizations.
	 */
	public boolean canDeleteTheme(HttpServletRequest httpServletRequest) {
		return canUploadTheme(httpServletRequest);
	}

	/**
	 * Check to see if the theme is written to or deleted if it is a user who can use portal tool and has write access to theme file.
	 * @param capabilities a set of all capabilities.
	 * @param permissions A set of all permissions.
	 * @return true if user can use portal tool and has write access to theme file, or else return false.
	 */
	private boolean canWriteTheme(Set<String> capabilities, Set<String> permissions) {
		return capabilities.contains(CAN_USE_PORTAL_ADMINISTRATION_TOOL) && permissions.contains(PERMISSION_WRITE);
	}

	/**
	 * Check to see if the theme is read if it is a user who can use portal tool and has read access to theme file.
	 * @param capabilities a set of all capabilities.
	 * @param permissions A set of all permissions.
	 * @return true if user can use portal tool and has read access to theme file, or else return false.
	 */

	private boolean canReadTheme(Set<String> capabilities, Set<String> permissions) {
		return capabilities.contains(CAN_USE_PORTAL_ADMINISTRATION_TOOL) && permissions.contains(PERMISSION_READ);
	}


	/**
	 * Get a set which contains the capabilities of the current user.
	 * @param httpServletRequest The HTTP request.
	 * @return capabilities
	 */
	protected Set<String> getCapabilities(HttpServletRequest httpServletRequest) {
		//  Gets a list of capabilities that are assigned to the current user.
		final JsonObject json = getJson(httpServletRequest, "/users/~/capabilities",
				"Failed to load capabilities.");
		final JsonArray userCapabilities = json.getArray(USER_CAPABILITIES);
		// A missing userCapabilities array becomes an empty set, so callers can call contains
		// without a null check, and every permission is denied.
		return userCapabilities != null ? JsonObjectUtils.convertToSet(userCapabilities) : new HashSet<String>(); // Should not return null.
	}

	/**
	 * Get a set which contains the permissions of Themes file.
	 * @param httpServletRequest The HTTP request.
	 * @return permissions
	 */
	protected Set<String> getThemePermissions(HttpServletRequest httpServletRequest) {
		//Returns a list of content items at the specified object path.
		final JsonObject json = getJson(httpServletRequest, "/path/.library/Themes?fields=permissions",
				"Failed to load permissions.");
		Set<String> permissions = null;
		// Get the permissions of Themes from the response.
		final JsonArray dataArray = json.getArray(DATA);
		// Only the first entry of the data array is read. For example,
		// {"data":[{"permissions":["read"]}]} gives {"read"}, which allows download but not
		// upload.
		if (dataArray != null && !dataArray.isEmpty()) {
			final JsonArray permissionsArray = dataArray.getObject(0).getArray(PERMISSIONS);
			if (permissionsArray != null) {
				permissions = JsonObjectUtils.convertToSet(permissionsArray);
			}
		}
		return permissions != null ? permissions : new HashSet<String>(); // Should not return null.
	}

	/**
	 * Get a json object from the url we call based on the httpServletRequest.
	 * @param httpServletRequest This is used when we call the url.
	 * @param url Get json from url.
	 * @param errorMessage Logged if the request fails.
	 * @return json, or an empty json object if the request fails
	 */
	protected JsonObject getJson(HttpServletRequest httpServletRequest, String url, String errorMessage) {
		final CARequestUtils requestUtils = createRequestUtils();
		JsonObject json = null;
		// Only ResourceNotFoundException is caught here. The empty JsonObject fallback makes both
		// lookups return empty sets, so a failed request denies access instead of throwing.
		try {
			json = requestUtils.getJson(httpServletRequest, url);
		} catch (final ResourceNotFoundException e) {
			// Log any errors.
			CAPermissionManager.LOGGER.debug(errorMessage, e);
		}
		return json != null ? json : new JsonObject();
	}

	/**
	 * Get a CARequestUtils which will send a request to a specified URL.
	 * @return requestUtils
	 */
	protected CARequestUtils createRequestUtils() {
		// Protected factory so a subclass can supply its own request helper.
		return new CARequestUtils();
	}
}
