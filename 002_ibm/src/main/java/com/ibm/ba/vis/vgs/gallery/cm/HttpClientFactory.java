/*
 * Creates commons-httpclient HttpClient instances, either with no location or for a service given
 * as a URL or a string.
 */
package com.ibm.ba.vis.vgs.gallery.cm;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.httpclient.HttpClient;

interface HttpClientFactory {
	HttpClient create() throws IOException;

	HttpClient create(URL serviceLocation) throws IOException;

	HttpClient create(String serviceLocation) throws IOException;
}
