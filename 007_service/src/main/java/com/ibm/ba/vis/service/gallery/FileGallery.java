/*
 * Serves chart bundles from a local root folder and chooses the source by id. com.ibm.vis ids are
 * answered only as JSON through a NorbeviaGallery. Rave-library ids get an English XML definition
 * built by Rave2BundleDefinitionManager. All other ids are read as files from a per-id folder that
 * bundleFile keeps inside the bundle base.
 */
package com.ibm.ba.vis.service.gallery;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.ibm.ba.vis.schema.definition.Rave2BundleDefinitionManager;
import com.ibm.ba.vis.service.Messages;
import com.ibm.json.java.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class FileGallery implements Gallery {
	/**
	 * Suffix appended to rootFolder to form the base directory that holds one subfolder per chart
	 * id.
	 */
	private String rootFolderRave1 = "/templates/rsvp/test_bundles/";
	private String rootFolder = null;
	
	public FileGallery(String rootFolder) {
		this.rootFolder = rootFolder;
	}
	
	@Override
	public JSONObject getDefinitionJSON(String chartId) throws GalleryException {
		// JSON ids are looked up through a NorbeviaGallery with no server; any other id gets null.
		if (isVidaChart(chartId)) {
			NorbeviaGallery gallery = new NorbeviaGallery(null, rootFolder, null, null);
			return gallery.getDefinitionJSON(chartId);
		}
		return null;
	}

	@Override
	public ZipInputStream getImplementation(final String chartId) throws GalleryException {
		// Returns null for JSON and rave-library ids, which have no implementation zip here.
		if (!isVidaChart(chartId) && !isRave2Chart(chartId)) {
			File impl = bundleFile(chartId, "implementation.zip");
			
			try {
				return new ZipInputStream(new FileInputStream(impl));
			} catch (FileNotFoundException e) {
				throw new GalleryException(Messages.getString("Bundle not found"), e);
			}
		}
		
		return null;
	}

	@Override
	public InputStream getDefinition(final String chartId) throws GalleryException {
		InputStream definitionStream = null;
		try {
			if (isVidaChart(chartId)) {
					return null;
			} else if (isRave2Chart(chartId)) {
				String definition = Rave2BundleDefinitionManager.getOneLangRave2OneBundleDefinition(chartId, "en"); 
				definitionStream = new ByteArrayInputStream(definition.getBytes("UTF-8"));
			} else {
				File definitionFile = bundleFile(chartId, "definition.xml");
				definitionStream = new BufferedInputStream(new FileInputStream(definitionFile));
			}		
			return definitionStream;
		} catch (FileNotFoundException e) {
			throw new GalleryException(Messages.getString("Bundle not found"), e);
		} catch (Exception e) {
			throw new GalleryException(Messages.getString("Bundle not found"), e);
		}
	}
	
	@Override
	public String getFolder() {
		return this.rootFolder;
	}
	
	/**
	 * For root R and id "bar", the file is R/templates/rsvp/test_bundles/bar/<fileName> after
	 * resolveEffectivePath. Canonical paths are compared, so an id such as "../x" that leads out
	 * of the base throws GalleryException.
	 */
	private File bundleFile(String chartId, String fileName) throws GalleryException {
		String base = rootFolder + rootFolderRave1;
		File baseDir = new File(CCLConfigurationFactory.getInstance().resolveEffectivePath(base));
		File file = new File(CCLConfigurationFactory.getInstance().resolveEffectivePath(base + chartId + "/" + fileName));
		try {
			String basePath = baseDir.getCanonicalPath();
			// A trailing separator is needed so that a sibling folder such as test_bundles2 does
			// not pass the prefix test.
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			if (!file.getCanonicalPath().startsWith(basePath)) {
				throw new GalleryException(Messages.getString("Bundle not found"));
			}
		} catch (IOException e) {
			throw new GalleryException(Messages.getString("Bundle not found"), e);
		}
		return file;
	}
	
	private boolean isVidaChart(String chartId) {
		return chartId.startsWith("com.ibm.vis");
	}
	
	private boolean isRave2Chart(String chartId) {
		// Both the prefix and a comma are required; "rave-library-x" alone falls through to the
		// folder case.
		return chartId.startsWith("rave-library-") && chartId.contains(",");
	}
}
