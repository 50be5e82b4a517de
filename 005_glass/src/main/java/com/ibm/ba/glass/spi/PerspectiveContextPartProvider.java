package com.ibm.ba.glass.spi;

import com.ibm.ba.glass.api.ContextPart;
import com.ibm.ba.glass.api.RequestInfo;

/**
 * Constructs a context part based on the request
 * 
 *
 */
public interface PerspectiveContextPartProvider {

	/**
	 * Builds one context part from the given request.
	 */
	ContextPart create(RequestInfo requestInfo);
}
