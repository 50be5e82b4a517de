/*
 * Unit supplying a RequestHandler, its application root, and a resource-registration step.
 */
package com.ibm.norbevia.rs.core;

public interface WebApplicationModule {

	RequestHandler getHandler();

	String getApplicationRoot();

	void registerResources();

}
