/*
 * Extends the file-system extension loader in two ways: it checks core extension versions while
 * specs are validated, and it builds a per-tenant tenantMaster/tenantMaster.json that merges every
 * spec in a tenant's folder with the global master. buildAllTenantMasterSpecs writes the global
 * master first, so each tenant built after it merges the up-to-date global file.
 * getMasterExtension reads the master for the current extensions folder, falls back to the global
 * one, and then to an empty object. Most file helpers are synchronized on the loader instance, so
 * their reads and writes do not interleave.
 */
package com.ibm.bi.extension.loader;

import com.ibm.ba.glass.annotations.Managed;
import com.ibm.ba.glass.exception.InvalidInputException;
import com.ibm.ba.glass.loader.FSExtensionLoader;
import com.ibm.ba.glass.resource.BaseJaxrsFileResource;
import com.ibm.ba.glass.resource.ExtensionSpecification;
import com.ibm.ba.glass.resource.Resource;
import com.ibm.ba.glass.resource.ResourceFile;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.ba.glass.utils.JsonObjectUtils;
import com.ibm.bi.extension.cache.CoreExtensionVersionManager;
import com.ibm.bi.glass.foundation.utils.GlassCommonMessageKeys;
import com.ibm.bi.glass.services.UserProfileSettings;
import com.ibm.bi.json.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CAFileSysExtLoader extends FSExtensionLoader {

	/**
	 * These constants compose the master file location; with "/" as separator
	 * TENANT_MASTER_FILEPATH is "/tenantMaster/tenantMaster.json", which is appended directly to a
	 * folder path.
	 */
	public static final String TENANT_MASTER = "tenantMaster";
	public static final String TENANT_MASTER_FILENAME = TENANT_MASTER + ".json";
	public static final String TENANT_MASTER_FILEPATH = File.separator + TENANT_MASTER +
			File.separator + TENANT_MASTER_FILENAME; 
	public static final String MASTER_FOLDER_KEY = "master";
	/**
	 * Relative to the root folder; used as the fallback master location and by
	 * globalTenantMasterExists.
	 */
	public static final String GLOBAL_PATH = "extensions" + File.separator + "global";

	/**
	 * Finder metadata entry that can appear among tenant folders; shouldUpdateTenantMasterSpec
	 * skips it so no master is built for it.
	 */
	private static final String DS_STORE = ".DS_Store";
	
	private static final Logger LOGGER = LoggerFactory.getLogger(CAFileSysExtLoader.class);
	
	@Inject
	private UserProfileSettings ups;
	
	@Inject
	private CoreExtensionVersionManager versionManager;
	
	/**
	 * getTenantExtSpec calls get() on every read and initializes the returned resource for the
	 * requested folder.
	 */
	@Inject @Managed 
	private Provider<BaseJaxrsFileResource> fileResources;
	
	@Override
	public void validateSpec(JsonObject jsonSpec, String name) throws InvalidInputException {
		// Base validation runs first, so the core version check only applies to specs that pass
		// it.
		super.validateSpec(jsonSpec, name);
		// The flag is boxed, so a missing or false "core" value skips the version check.
		Boolean isCore = jsonSpec.getBoolean("core");
		if (isCore!=null && isCore) {
			validateCoreExtension(jsonSpec);
		}
	}
	
	/**
	 * Rejects a core extension whose name and version the version manager does not accept as an
	 * upgrade, reporting INVALID_CORE_EXTENSION with the extension name.
	 */
	private void validateCoreExtension(JsonObject jsonSpec) throws InvalidInputException {
		String name = jsonSpec.getString("name");
		String version = jsonSpec.getString("version");		
		if (!versionManager.isValidUpgrade(name, version)) {
			throw new InvalidInputException(GlassCommonMessageKeys.INVALID_CORE_EXTENSION, name);
		}
	}
	
	/**
	 * Rebuilds every tenant master after specs are parsed, but only when the "pointOfAccess"
	 * option equals "ACS"; any other or absent value does nothing.
	 */
	public void postParseSpecsHook() throws InvalidInputException {
		String pointOfAccess =  (String)getOptions().get("pointOfAccess");
		if (pointOfAccess!=null && pointOfAccess.equals("ACS")) {			
			buildAllTenantMasterSpecs();
		}
	}

	/**
	 * Callers never receive null: when neither the tenant nor the global master file exists, an
	 * empty JSONObject is returned.
	 */
	public JSONObject getMasterExtension() throws ESException {	
		JSONObject masterExtension = null;
		String masterExtPath = getMasterExtensionPath();
		if (masterExtPath!=null) {
			masterExtension = getTenantExtSpec(masterExtPath);
		} else {
			masterExtension = new JSONObject();
		}
		return masterExtension;
	}
	
	/**
	 * Returns null when no master file exists; otherwise returns the last-modified time of the
	 * chosen master, resolved under the root folder.
	 */
	public Date getMasterExtensionLastModified() throws ESException {	
		String masterExtRelPath = getMasterExtensionPath();
		if (masterExtRelPath == null) {
			return null;
		}
		String masterExtPath = getRootFolder() + File.separator + masterExtRelPath;
		return getTenantMasterLastModified(masterExtPath);
	}
	
	/**
	 * Lookup order is the folder from getExtensionsFolder(), then GLOBAL_PATH, both relative to
	 * the root folder because tenantMasterExists prefixes it; null when neither holds the master
	 * file.
	 */
	private String getMasterExtensionPath() throws ESException {
		// Get tenant master extension.
		String masterExtPath = getExtensionsFolder();
		if (tenantMasterExists(masterExtPath)) {
			return masterExtPath;
		}
		// If the tenant master is not present, check global.
		masterExtPath = GLOBAL_PATH;
		return (tenantMasterExists(masterExtPath))
				? masterExtPath
				: null;
	}
	
	/**
	 * Reads tenantMaster.json from targetFolder through a freshly provided file resource and
	 * converts the result to the json4j type returned to callers.
	 */
	private synchronized JSONObject getTenantExtSpec(String targetFolder) throws ESException {		
		BaseJaxrsFileResource fileResource = fileResources.get();
		fileResource.initialize(targetFolder, TENANT_MASTER, TENANT_MASTER_FILENAME);
		JsonObject tenantExtSpec = fileResource.getResourceAsJson();
		return JsonObjectUtils.convertToJSONObject(tenantExtSpec);
	}
	
	private synchronized boolean tenantMasterExists(String targetFolder) throws ESException {
		String tenantMasterPath = getRootFolder() + File.separator + targetFolder 
								+ File.separator + TENANT_MASTER
								+ File.separator + TENANT_MASTER_FILENAME;
		// isFile is false both for missing paths and for directories, so only a regular file
		// counts as an existing master.
		return new File(tenantMasterPath).isFile();
	}
	
	private synchronized Date getTenantMasterLastModified(String targetFolder) {
		return getTenantMasterFile(targetFolder).getLastModified();
	}
	
	/**
	 * Global is built first so tenants handled afterward merge its freshly written master. Every
	 * entry under root/extensions is then visited, and the filter drops global, so global is not
	 * rebuilt a second time.
	 */
	public void buildAllTenantMasterSpecs() throws InvalidInputException {
		try {
			// always build the global first
			buildTenantMasterSpec("global");
			// get all the folders under the extensions root (including global)
			String extFolderPath = getRootFolder() + File.separator + "extensions";
			File[] tenants = new File(extFolderPath).listFiles();
			for (File tenant : tenants) 
			{
				String tenantName = tenant.getName();
				if (shouldUpdateTenantMasterSpec(tenantName)) {
					buildTenantMasterSpec(tenantName);	  					
				}
			}
		} catch (ESException error) {
			// Logged without the exception itself; buildTenantMasterSpec catches its own
			// ESException, so a failure in one tenant does not stop the others.
			LOGGER.error("Error building tenant master specs.");
		}
		
		
	}
	
	private boolean shouldUpdateTenantMasterSpec(String tenantName) {
		return !tenantName.equals("global")
				&& !tenantName.equals(MASTER_FOLDER_KEY)
				&& !tenantName.equals(DS_STORE);
	}
	
	/**
	 * Trace for tenant "t1": merge every spec file under extensionsRoot/t1 if that directory
	 * exists, then merge the global master if it exists as a file, then write to
	 * extensionsRoot/t1/tenantMaster/tenantMaster.json. A missing tenant folder yields a master
	 * holding only the global specs, and the folder is created on write. For "global" or an empty
	 * ID the global merge is skipped, so global never merges itself. InvalidInputException from
	 * parsing reaches the caller.
	 */
	public void buildTenantMasterSpec(String tenantID) throws InvalidInputException {
		try {
			String tenantFolder = getExtensionsRoot() + File.separator + tenantID;
			ExtensionSpecification tenantMasterSpec = new ExtensionSpecification();
			if (tenantFolderExists(tenantFolder)) {
				mergeTenantFolderToSpec(tenantFolder, tenantMasterSpec);
			}
			if (!isGlobalTenant(tenantID) && globalTenantMasterExists()) {
				mergeGlobalFolderToSpec(tenantMasterSpec);
			}
			updateTenantMasterFile(tenantFolder, tenantMasterSpec);
		} catch (IOException | ESException e) {
			LOGGER.error("Error building master tenant specification.", e);
		}
	
	}
	
	/**
	 * Only entries reported as spec files are parsed and merged, in the order walkDirectory
	 * returns them.
	 */
	private synchronized void mergeTenantFolderToSpec(String folder, ExtensionSpecification tenantMasterSpec) throws ESException, 
		InvalidInputException, IOException {
		List<ResourceFile> list = walkDirectory(folder);
		for (ResourceFile res : list) {
			if (res.isSpecFile()) {
				JsonObject jsonSpec = parseString(res.getResourceAsString());
				tenantMasterSpec.merge(new ExtensionSpecification(jsonSpec, null));
			}
		}
	}
	
	private synchronized void mergeGlobalFolderToSpec(ExtensionSpecification tenantMasterSpec) throws ESException,
		InvalidInputException, IOException {
		String globalFolder = getRootFolder() +File.separator+ "extensions" + File.separator + "global";
		// getTenantMasterFile would create the global tenantMaster folder if missing;
		// buildTenantMasterSpec checks that the file exists before calling this.
		JsonObject jsonSpec = parseString(getTenantMasterFile(globalFolder).getResourceAsString());
		tenantMasterSpec.merge(new ExtensionSpecification(jsonSpec, null));
	}
	
	/**
	 * Overwrites the master file with the merged spec serialized as JSON text.
	 */
	protected synchronized void updateTenantMasterFile(String targetFolder, ExtensionSpecification tenantMasterSpec) throws ESException {
		getTenantMasterFile(targetFolder).update(tenantMasterSpec.getJsonSpec().toString());
	}
	
	/**
	 * targetFolder arrives as a full folder path from each caller; the tenantMaster folder is
	 * created first so that update has a place to write the file.
	 */
	private synchronized Resource getTenantMasterFile(String targetFolder) {
		// check if tenant master folder exists, if it doesn't create it
		File tenantMasterFolder = new File(targetFolder + File.separator + TENANT_MASTER);
		if (!tenantMasterFolder.exists()) {
			tenantMasterFolder.mkdirs();
		}
		return getResource(targetFolder + TENANT_MASTER_FILEPATH);
	}

	private boolean isGlobalTenant(String tenantID) {
		// An empty ID counts as the global tenant.
		return tenantID.isEmpty()
				|| "global".equals(tenantID);
	}

	private boolean tenantFolderExists(String targetFolder) {
		return new File(targetFolder).isDirectory();
	}
	
	private boolean globalTenantMasterExists() throws ESException {
		String globalTenantMasterPath = getRootFolder() + File.separator + GLOBAL_PATH + TENANT_MASTER_FILEPATH;
		return new File(globalTenantMasterPath).isFile();
	}
}
