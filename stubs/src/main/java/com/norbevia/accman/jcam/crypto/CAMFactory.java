/*
 * Stand-in for the maker's access manager crypto (not served): makes trusted request sessions for
 * a named service, and hands out HTTP clients for calls to the product's services once
 * initialized. The stand-in services on this machine need no client certificate, so the clients
 * are plain commons-httpclient clients.
 */
package com.norbevia.accman.jcam.crypto;

import java.net.URL;

import org.apache.commons.httpclient.HttpClient;

public class CAMFactory
{
	private String name;
	private byte[] initData;

	public CAMFactory() {
	}

	public CAMFactory(String name) {
		this.name = name;
	}

	public void initialize(byte[] initData) {
		this.initData = initData.clone();
	}

	public HttpClient createHttpClient() throws CAMCryptoException {
		if (initData == null) {
			throw new CAMCryptoException("CAMFactory is not initialized");
		}
		return new HttpClient();
	}

	/**
	 * A client whose host configuration points at the given URL.
	 */
	public HttpClient createHttpClient(URL hostUrl) throws CAMCryptoException {
		HttpClient client = createHttpClient();
		client.getHostConfiguration().setHost(hostUrl.getHost(), hostUrl.getPort() < 0 ? hostUrl.getDefaultPort() : hostUrl.getPort(), hostUrl.getProtocol());
		return client;
	}

	public TrustedRequestSession createTrustedSession() throws CAMCryptoException {
		return new TrustedRequestSession(name);
	}
}
