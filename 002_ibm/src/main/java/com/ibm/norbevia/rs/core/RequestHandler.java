/*
 * Processes one request, receiving everything about it through a RequestContext.
 */
package com.ibm.norbevia.rs.core;

public interface RequestHandler {
	
	void handle(RequestContext requestContext);
	
}
