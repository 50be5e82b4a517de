/*
 * Adds a local JSON chart-type table to the HTTP gallery client. Definitions and implementations
 * still come from the server, while getDefinitionJSON first looks in a VidaGallery held in a
 * static field and falls back to the client.
 */
package com.ibm.ba.vis.service.gallery;

import com.ibm.json.java.JSONObject;

import java.io.InputStream;
import java.util.zip.ZipInputStream;

import org.apache.commons.httpclient.HttpClient;

public class NorbeviaGallery extends NorbeviaGalleryHttpClient  {
	private static VidaGallery localGallery = null;
	
	private String rootFolder = null;
	
	public NorbeviaGallery(String dispatcherUrl, String rootFolder, String camPassport, HttpClient client) {
		super(dispatcherUrl, camPassport, client);
		this.rootFolder = rootFolder;
	}

	public NorbeviaGallery(String dispatcherUrl, String rootFolder, String camPassport, HttpClient client, HttpMethodFactory methodFactory) {
		super(dispatcherUrl, camPassport, client, methodFactory);
		this.rootFolder = rootFolder;
	}
	
	@Override
	public ZipInputStream getImplementation(String chartId) throws GalleryException {
		return super.getImplementation(chartId);
	}
	
	@Override
	public InputStream getDefinition(String chartId) throws GalleryException {
		return super.getDefinition(chartId);
	}
	
	@Override
	public JSONObject getDefinitionJSON(String chartId) throws GalleryException {
		VidaGallery gallery = getLocalGallery();
		JSONObject result = gallery.getDefinitionJSON(chartId);
		if (result == null)
			result = super.getDefinitionJSON(chartId);
		return result;
	}
	
	/**
	 * The class lock guards the static field. The first instance to get here loads the table from
	 * its own rootFolder, and later instances reuse it whatever their folder. If init throws, the
	 * field stays null and the next call tries again.
	 */
	private synchronized VidaGallery getLocalGallery() throws GalleryException {
		synchronized (NorbeviaGallery.class) {
			if (localGallery == null) {
				VidaGallery gallery = new VidaGallery();
				gallery.init(rootFolder);
				localGallery = gallery;
			}
			
			return localGallery;
		}
	}
	
	@Override
	public String getFolder() {
		return this.rootFolder;
	}
}
