/*
 * Packs a customization's files into an in-memory zip, Base64-encodes it into the customization's
 * JSON metadata, and adds it through a ContentManager under the tenanted path with the "update"
 * option. For a tenant ID other than empty or "global", it first queries for the tenant folder and
 * creates it as a catalogFolder when that query finds nothing. The object returned by the add then
 * has its self link URL set from the metadata's URI. Any exception is logged and becomes a null
 * result.
 */
package com.ibm.bi.extension.utils;

import com.ibm.ba.glass.resource.ZippedFile;
import com.ibm.ba.glass.utils.ESException;
import com.ibm.bi.extension.model.CustomizationMetaData;
import com.ibm.bi.json.JsonObject;
import com.ibm.bi.soap.restful.ContentManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMUploader {

	private static final Logger LOGGER = LoggerFactory.getLogger(CMUploader.class);

	/**
	 * Returns null instead of throwing when any step fails, so callers must check the result.
	 */
	public JsonObject uploadCustomization(final CustomizationMetaData metaData, final List<ZippedFile> filesToUpload, final ContentManager contentManager) {
		try {
			return uploadCustomizationHelper(metaData, filesToUpload, contentManager);
		} catch (final Exception e) {
			LOGGER.error("Failed to create an object: " + metaData.getName(), e);
		}
		return null;
	}

	/**
	 * @param metaData
	 *            Customization meta data
	 * @param filesToUpload
	 *            files to upload
	 * @param contentManager
	 *            CM
	 */
	private JsonObject uploadCustomizationHelper(final CustomizationMetaData metaData, final List<ZippedFile> filesToUpload, final ContentManager contentManager)
			throws Exception {
		// The folder check runs before the add, so for a non-global tenant the folder is in place
		// before the customization goes under the tenanted path.
		if(!isGlobalTenant(metaData.getTenantID())) {
			if(!tenantFolderExistsInCM(metaData, contentManager)) {
				createTenantFolderInCM(metaData, contentManager);
			}
		}
		return addCustomizationToCM(metaData, filesToUpload, contentManager);
	}

	/**
	 * The folder's name is the tenant ID, and it is added under metaData.getPath() rather than the
	 * tenanted path.
	 */
	private void createTenantFolderInCM(final CustomizationMetaData metaData, final ContentManager contentManager) throws Exception {
		final JsonObject folderMetaData = new JsonObject();
		folderMetaData.put("defaultName", metaData.getTenantID());
		folderMetaData.put("type", "catalogFolder");
		contentManager.add(metaData.getPath(), "catalogFolder", folderMetaData, "update");
	}

	/**
	 * An empty ID and "global" both count as the global tenant, which gets no folder.
	 */
	private boolean isGlobalTenant(final String tenantID) {
		return tenantID.isEmpty() || "global".equals(tenantID);
	}

	/**
	 * A failed query is logged and reported as false, which makes the caller go on to create the
	 * folder.
	 */
	protected boolean tenantFolderExistsInCM(final CustomizationMetaData metaData, final ContentManager contentManager) {
		try {
			final ContentHandler content = new ContentHandler(contentManager);
			final JsonObject result = content.query(metaData.getTenantedPathInCM());
			return !result.getArray("objects").isEmpty();
		} catch (final Exception e) {
			LOGGER.error("Failed to get tenant folder in CM", e);
		}
		return false;
	}

	/**
	 * @param metaData
	 *            meta data of the custom object to upload
	 * @param files
	 *            files of the customization to upload
	 * @param contentManager
	 *            CM
	 */
	private JsonObject addCustomizationToCM(final CustomizationMetaData metaData, final List<ZippedFile> files, final ContentManager contentManager) throws Exception {
		// Declared outside the try so the finally block can close it when writing or uploading
		// throws.
		ZipOutputStream zos = null;
		try {
			final ByteArrayOutputStream os = new ByteArrayOutputStream();
			zos = new ZipOutputStream(os);
			writeFilesToZipStream(zos, files);
			// os is read after writeFilesToZipStream has called finish, so the bytes already form
			// a complete zip with its trailer.
			final JsonObject response = addCustomization(metaData, contentManager, os);
			zos.close();
			return ContentHandler.processResponse(metaData.getURI(), response);
		} finally {
			if (zos != null) {
				try {
					zos.close();
				} catch (final IOException e) {
					LOGGER.warn("Failed to close output stream.", e);
				}
			}
		}
	}

	/**
	 * Each file becomes one entry named by file.getName(). A file with null data aborts with
	 * ESException before anything is sent. finish completes the archive without closing the byte
	 * stream underneath.
	 */
	private void writeFilesToZipStream(final ZipOutputStream zos, final List<ZippedFile> files) throws Exception {
		for (final ZippedFile file : files) {
			final ByteArrayOutputStream data = file.getData();
			if (data == null) {
				throw new ESException("Invalid zip file, no data.");
			}
			final ZipEntry entry = new ZipEntry(file.getName());
			zos.putNextEntry(entry);
			zos.write(data.toByteArray());
			zos.closeEntry();
		}
		zos.finish();
	}

	private JsonObject addCustomization(final CustomizationMetaData metaData, final ContentManager contentManager, final ByteArrayOutputStream os) throws Exception {
		final JsonObject customizationMetaData = getCustomizationMetaData(metaData, os);
		return contentManager.add(metaData.getTenantedPathInCM(), "customization", customizationMetaData, "update");
	}

	private JsonObject getCustomizationMetaData(final CustomizationMetaData metaData, final ByteArrayOutputStream os) throws Exception {
		final JsonObject customizationMetaData = metaData.getJson();
		// Base64 output is plain ASCII, so decoding it as UTF-8 gives the same characters. The
		// text is stored in the "data" field of the JSON from getJson, which is returned and sent.
		final String data = new String(Base64.encodeBase64(os.toByteArray()), "UTF-8");
		customizationMetaData.put("data", data);
		return customizationMetaData;
	}
}
