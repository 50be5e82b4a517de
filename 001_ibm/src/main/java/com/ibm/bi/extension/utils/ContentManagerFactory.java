/*
 * Builds ContentManager instances in one of two ways. For a caller's request, it uses a SOAP
 * context made from that request and a given base URL. For trusted use, it uses a trusted request
 * and context rooted at "/". Both routes end in one helper, and the public methods log any failure
 * and return null instead of throwing.
 */
package com.ibm.bi.extension.utils;

import com.ibm.bi.extension.thread.TrustedContext;
import com.ibm.bi.extension.thread.TrustedHttpServletRequest;
import com.ibm.bi.soap.restful.ContentManager;
import com.ibm.bi.soap.services.BiBus;
import com.ibm.bi.soap.services.SoapContext;
import com.ibm.bi.soap.services.SoapTransport;
import com.ibm.bi.soap.services.SoapTransportFactory;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentManagerFactory {

	private static final Logger LOGGER = LoggerFactory.getLogger(ContentManagerFactory.class);

	/**
	 * @param httpServletRequest
	 *            http
	 * @param baseUrl
	 *            base URL
	 * @return new instance of ContentManager, null on error
	 */
	public static ContentManager create(final HttpServletRequest httpServletRequest, final String baseUrl) {
		try {
			return createHelper(httpServletRequest, baseUrl);
		} catch (final Exception e) {
			LOGGER.error("Error creating content manager", e);
		}
		return null;
	}

	/**
	 * Create a trusted CM
	 *
	 * @return new instance of ContentManager, null on error
	 */
	public static ContentManager createTrusted() {
		try {
			return createTrustedHelper();
		} catch (final Exception e) {
			LOGGER.error("Error creating trusted content manager", e);
		}
		return null;
	}

	/**
	 * Throws any construction error; create catches it and returns null.
	 */
	protected static ContentManager createHelper(final HttpServletRequest httpServletRequest, final String baseUrl) throws Exception {
		final SoapContext soapContext = new SoapContext(httpServletRequest);
		return createContentManager(httpServletRequest, soapContext, baseUrl);
	}

	protected static ContentManager createTrustedHelper() throws Exception {
		final TrustedHttpServletRequest request = new TrustedHttpServletRequest();
		final SoapContext context = new TrustedContext(request);
		return createContentManager(request, context, "/");
	}

	/**
	 * Each call creates a new SOAP transport and BiBus, so returned managers share no connection
	 * state. Despite its name, trustedBiBus carries the caller's own context when reached from
	 * createHelper.
	 */
	private static ContentManager createContentManager(final HttpServletRequest request, final SoapContext context, final String baseUrl) throws Exception {
		final SoapTransport soapTransport = SoapTransportFactory.getInstance().create();
		final BiBus trustedBiBus = new BiBus(soapTransport, context, baseUrl);
		return new ContentManager(request, trustedBiBus);
	}
}
