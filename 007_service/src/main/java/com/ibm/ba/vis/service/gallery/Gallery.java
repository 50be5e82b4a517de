/*
 * Looks up chart bundles by id as JSON, an XML definition stream or an implementation zip, and
 * reports its backing folder.
 */
package com.ibm.ba.vis.service.gallery;

import com.ibm.json.java.JSONObject;

import java.io.InputStream;
import java.util.zip.ZipInputStream;

public interface Gallery {
	JSONObject getDefinitionJSON(String chartId) throws GalleryException;
	ZipInputStream getImplementation(String chartId) throws GalleryException;
	InputStream getDefinition(String chartId) throws GalleryException;
	String getFolder();
}
