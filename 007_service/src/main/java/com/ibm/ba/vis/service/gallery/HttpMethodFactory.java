/*
 * Single shared instance that creates HTTP GET requests for given URIs, used by the gallery HTTP
 * client.
 */
package com.ibm.ba.vis.service.gallery;

import org.apache.commons.httpclient.methods.GetMethod;

class HttpMethodFactory
{
	static private final HttpMethodFactory INSTANCE = new HttpMethodFactory();

	private HttpMethodFactory()
	{
	}

	GetMethod newGetMethod(String uri)
	{
		return new GetMethod(uri);
	}

	static HttpMethodFactory instance()
	{
		return INSTANCE;
	}
}
