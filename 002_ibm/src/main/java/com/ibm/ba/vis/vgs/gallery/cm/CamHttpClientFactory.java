/*
 * Builds Apache Commons HttpClient instances through a lazily created CAMFactory, rethrowing CAM
 * crypto failures as IOException. The shared instance starts without a factory, so the first
 * create call initializes one under the class lock.
 */
package com.ibm.ba.vis.vgs.gallery.cm;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.CAMFactory;

import java.io.IOException;
import java.net.URI;
import java.net.URL;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

class CamHttpClientFactory implements HttpClientFactory {
	private static final String INIT_STRING = "<initializeDocument><serviceID>VGS</serviceID></initializeDocument>";
	private static final HttpClientFactory INSTANCE = new CamHttpClientFactory(null); 
	private CAMFactory camFactory;
	
	CamHttpClientFactory(CAMFactory camFactory) {
		this.camFactory = camFactory;
	}
	
	@Override
	public HttpClient create() throws IOException {
		HttpClient httpClient;
		try {
			httpClient = getCAMFactory().createHttpClient();
		} catch (CAMCryptoException e) {
			throw new IOException(e);
		}
	
		return httpClient;
	}
	
	@Override
	public HttpClient create(String hostUrl) throws IOException {
		// URI.create throws IllegalArgumentException, not IOException, for a malformed string.
		return create(URI.create(hostUrl).toURL());
	}

	@Override
	public HttpClient create(URL hostUrl) throws IOException {
		try {
			HttpClient httpClient = getCAMFactory().createHttpClient(hostUrl);
			// Each host-bound client gets its own multi-threaded connection manager, so one client
			// can serve several threads.
			MultiThreadedHttpConnectionManager manager = new MultiThreadedHttpConnectionManager();
			httpClient.setHttpConnectionManager(manager);
			return httpClient;
		} catch (CAMCryptoException e) {
			throw new IOException(e);
		}
	}

	private synchronized CAMFactory getCAMFactory() throws IOException {		
		if (camFactory == null) {
			camFactory = new CAMFactory();
			
			try {
				camFactory.initialize(INIT_STRING.getBytes());
			} catch (Exception e) {
				// Clearing the field stops a half-initialized factory from being returned later;
				// the next call retries initialization.
				camFactory = null;
				throw new IOException("Unable to create client.", e);
			}
		}
		return camFactory;
	}

	static HttpClientFactory getInstance() {
		return INSTANCE;
	}
}
