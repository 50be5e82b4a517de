package com.ibm.bi.extension.loader;

import com.ibm.bi.platform.commons.shared.BIResource;

/**
 * BaseUrl of Norbevia Business Intelligence (BI). 
 *
 */
public class BILoader extends BIResource {

	/**
	 * Delegates to BIResource.buildBaseURL; this value prefixes both the content manager
	 * connection and the REST URIs.
	 */
	public String getBaseURL() {
		return buildBaseURL();
	}

}
