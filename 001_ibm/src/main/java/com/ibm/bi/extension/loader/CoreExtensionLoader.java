/*
 * Runs through each file under install.dir/extensions/core as a zip. It extracts the spec and
 * validates it against the extension schema, then records its version as the base version in the
 * version manager. The extension is uploaded as a customization under the Extensions catalog
 * folder when no customization with that name exists yet or when the version manager accepts the
 * version as an upgrade. One trusted content manager serves both the name query and the uploads.
 */
package com.ibm.bi.extension.loader;

import com.ibm.ba.glass.exception.InvalidInputException;
import com.ibm.ba.glass.resource.ExtensionSchema;
import com.ibm.ba.glass.resource.ResourceFile;
import com.ibm.ba.glass.resource.ZippedFile;
import com.ibm.ba.glass.utils.DirectoryHandler;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.ba.glass.utils.ZipHandler;
import com.ibm.ba.glass.utils.ZippedSpecUtils;
import com.ibm.bi.extension.cache.CoreExtensionVersionManager;
import com.ibm.bi.extension.model.CustomizationMetaData;
import com.ibm.bi.extension.utils.CMUploader;
import com.ibm.bi.extension.utils.ContentManagerFactory;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;
import com.ibm.bi.soap.restful.ContentManager;
import com.ibm.bi.soap.restful.FieldsQueryParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoreExtensionLoader {

	private static final Logger LOGGER = LoggerFactory.getLogger(CoreExtensionLoader.class);

	private static final String CORE_EXTENSIONS_PATH = "extensions/core";

	@Inject
	private CMUploader uploader;
	
	@Inject
	private DirectoryHandler directoryHandler;
	
	@Inject
	private ZipHandler zipHandler;
	
	@Inject
	private CoreExtensionVersionManager versionManager;
	
	/**
	 * Never throws: any failure is logged, and because the loop runs inside the helper, an
	 * exception on one zip skips the remaining ones.
	 */
	public void loadCoreExtensions() {
		try {
			loadCoreExtensionsHelper();
		} catch (Exception error) {
			LOGGER.error("Error loading core extensions to CM.", error);
		}
	}
	
	private void loadCoreExtensionsHelper() throws Exception {
		ContentManager contentManager = ContentManagerFactory.createTrusted();
		// Existing names are fetched once, before the loop, and reused for every zip.
		HashSet<String> uploadedCoreExtensions = getUploadedCoreExtensionNames(contentManager);
		List<ResourceFile> coreExtensions = getCoreExtensions();
		for (ResourceFile coreExtensionZip : coreExtensions) {
			readZip(coreExtensionZip, uploadedCoreExtensions, contentManager);
		}
	}
	
	private void readZip(ResourceFile coreExtensionZip, HashSet<String> uploadedCoreExtensions, ContentManager contentManager) throws Exception {
		List<ZippedFile> extensionFiles = getExtensionFiles(coreExtensionZip);
		JsonObject coreExtensionSpec = getCoreExtensionSpec(extensionFiles);
		// The base version is recorded before the upgrade check below, so isValidUpgrade sees this
		// zip's version as the base.
		addToVersionCache(coreExtensionSpec);		
		String coreExtensionName = getCoreExtensionName(coreExtensionSpec);
		// The upload happens for a name not yet in the catalog; for a name already there, it
		// happens only if the version manager accepts this version as an upgrade.
		if (!uploadedCoreExtensions.contains(coreExtensionName) 
			|| versionManager.isValidUpgrade(coreExtensionName, coreExtensionSpec.getString("version"))) {
			uploadCoreExtension(coreExtensionName, extensionFiles, contentManager);
		}
	}
	
	private HashSet<String> getUploadedCoreExtensionNames(ContentManager contentManager) throws Exception {
		FieldsQueryParam fields = new FieldsQueryParam("defaultName");
		// Asks only for the defaultName field of each customization in the Extensions folder.
		JsonObject response = contentManager.query("/catalog/catalogFolder[@name='Extensions']/customization", fields, false, false);
		return getNamesFromResponse(response);
	}
	
	/**
	 * Collects each object's "defaultName" from the "objects" array; duplicate names collapse into
	 * one set entry.
	 */
	private HashSet<String> getNamesFromResponse(JsonObject response) {
		HashSet<String> extensionNames = new HashSet<> ();
		JsonArray extensions = response.getArray("objects");
		for (int i = 0; i < extensions.size(); i++)
		{
			String extensionName = extensions.getObject(i).getString("defaultName");
			extensionNames.add(extensionName);
		}
		return extensionNames;
	}

	/**
	 * A failure to read the directory is logged at debug level and yields an empty list, so
	 * nothing is uploaded.
	 */
	private List<ResourceFile> getCoreExtensions() {
		try {
			String coreExtensionFolderPath = getCoreExtensionFolderPath();
			return directoryHandler.walkDirectory(coreExtensionFolderPath);
		} catch (Exception error) {
			LOGGER.debug("Unable to read core extensions directory.", error);
			return new ArrayList<ResourceFile> ();
		}
	}
	
	private String getCoreExtensionFolderPath() {
		// If the "install.dir" property is unset, string concatenation yields a path that starts
		// with "null".
		return System.getProperty("install.dir")
				+ File.separator
				+ CORE_EXTENSIONS_PATH;
	}
	
	private List<ZippedFile> getExtensionFiles(ResourceFile extensionZip) throws ESException, FileNotFoundException {
		File extensionZipFile = extensionZip.getFile();
		FileInputStream inputStream = new FileInputStream(extensionZipFile);
		return zipHandler.getZippedFiles(inputStream);
	}
	
	/**
	 * The spec is extracted from the zipped files and validated against the loaded extension
	 * schema; an invalid spec throws and ends the loop in loadCoreExtensionsHelper.
	 */
	private JsonObject getCoreExtensionSpec(List<ZippedFile> coreExtension) throws ESException, InvalidInputException {
		String validationSchema = ExtensionSchema.load();
		return ZippedSpecUtils.getSpecFromZip(coreExtension, validationSchema);
	}
	
	private String getCoreExtensionName(JsonObject coreExtensionSpec) {
		return coreExtensionSpec.getString("name");
	}
	
	private void addToVersionCache(JsonObject coreExtensionSpec) {
		String name = getCoreExtensionName(coreExtensionSpec);
		String version = coreExtensionSpec.getString("version");
		versionManager.setBaseVersion(name, version);
	}
	
	private void uploadCoreExtension(String coreExtensionName, List<ZippedFile> coreExtension, ContentManager contentManager) {
		// Each core extension is uploaded with type "extension" under the Extensions catalog
		// folder, the same folder the name query reads.
		CustomizationMetaData metaData =  new CustomizationMetaData(coreExtensionName,
				"extension", "/catalog/catalogFolder[@name='Extensions']", "", "");
		uploader.uploadCustomization(metaData, coreExtension, contentManager);
	}
}
