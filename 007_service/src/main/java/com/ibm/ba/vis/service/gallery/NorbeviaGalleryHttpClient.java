/*
 * Fetches chart bundles from a remote gallery over HTTP GET, building each URI from the dispatcher
 * URL, the path /vis/gallery/id/ and the chart id. Each request carries the passport as a
 * cam_passport cookie, runs on the supplied HttpClient and must answer 200. The body is read fully
 * into memory and returned as a stream. JSON definitions and a folder are not offered, and both
 * return null.
 */
package com.ibm.ba.vis.service.gallery;

import com.ibm.ba.vis.service.Messages;
import com.ibm.json.java.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NorbeviaGalleryHttpClient implements Gallery {
	private final static Logger logger = LoggerFactory.getLogger(NorbeviaGalleryHttpClient.class);
	
	private static final String DEFINITION_VERSION = "application/vnd.vis.ibm.com.definition.3_1+xml";
	private final static String ACCEPT_HEADER = "Accept";
	private static final String BUNDLE_ID_PATH_INFO = "/vis/gallery/id/";
	private final static String IMPLEMENTATION = "/implementation";
	private final static String DEFINITION = "/definition";

	private final String dispatcherUrl;
	private final HttpClient client;
	private final HttpMethodFactory factory;
	private final String camPassport;

	public NorbeviaGalleryHttpClient(String dispatcherUrl, String camPassport, HttpClient client)
	{
		this(dispatcherUrl, camPassport, client, HttpMethodFactory.instance());
	}

	/**
	 * Takes the object that creates GET requests, so request creation can be replaced; the public
	 * constructor passes the shared HttpMethodFactory.
	 */
	NorbeviaGalleryHttpClient(String dispatcherUrl, String camPassport, HttpClient client, HttpMethodFactory methodFactory)
	{
		this.dispatcherUrl = dispatcherUrl;
		this.camPassport = camPassport;
		this.client = client;
		this.factory = methodFactory;
	}

	@Override
	public ZipInputStream getImplementation(final String chartId) throws GalleryException {
		// For id "bar" the URI is the dispatcher URL followed by
		// /vis/gallery/id/bar/implementation?fmt=zip; the id is appended without encoding.
		String uri = dispatcherUrl + BUNDLE_ID_PATH_INFO + chartId + IMPLEMENTATION + "?fmt=zip";
		GetMethod method = factory.newGetMethod(uri);

		return new ZipInputStream(execute(method));
	}
	
	@Override
	public InputStream getDefinition(final String chartId) throws GalleryException {
		String uri = dispatcherUrl + BUNDLE_ID_PATH_INFO + chartId + DEFINITION;
		logger.debug("getDefinition - uri: " + uri);
		GetMethod method = factory.newGetMethod(uri);
		// Requests the version 3.1 definition format, which VisDefinitionFactory reads, through the
		// Accept header.
		method.setRequestHeader(ACCEPT_HEADER, DEFINITION_VERSION);
		
		return execute(method);
	}

	private InputStream execute(GetMethod method) throws GalleryException {
		try {
			method.setRequestHeader("Cookie", "cam_passport=" + camPassport);
			// Any status other than 200 throws a GalleryException whose message carries the status
			// in brackets and the response body.
			int status = client.executeMethod(method);
			
			if (status != 200)
			{
				String msg = Messages.getString("failedToConnectToGallery"); //$NON-NLS-1$
				throw new GalleryException(msg + " " + "[" + status + "] " + method.getResponseBodyAsString()); //$NON-NLS-1$ //$NON-NLS-2$
			}
	
			// The body is held in a byte array, so reading the returned stream does no further
			// network work.
			return new ByteArrayInputStream(method.getResponseBody());
		}
		catch (IOException e)
		{
			throw new GalleryException(Messages.getString("failedToConnectToGallery"), e);  //$NON-NLS-1$
		}
	}
	
	@Override
	public JSONObject getDefinitionJSON(String chartId) throws GalleryException {
		return null;
	}
	
	@Override
	public String getFolder() {
		return null;
	}
}
