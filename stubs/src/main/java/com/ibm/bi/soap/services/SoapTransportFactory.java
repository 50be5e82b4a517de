/*
 * Stand-in for the maker's BI bus transport factory (not served): transports to the content
 * manager at -Dbi.cm.url (default the BI server's /cm, see BIResource).
 */
package com.ibm.bi.soap.services;

import com.ibm.bi.platform.commons.shared.BIResource;

public class SoapTransportFactory
{
	private static final SoapTransportFactory INSTANCE = new SoapTransportFactory();

	public static SoapTransportFactory getInstance() {
		return INSTANCE;
	}

	public SoapTransport create() {
		return new SoapTransport(System.getProperty("bi.cm.url", BIResource.serverURL() + "/cm"));
	}
}
