/*
 * Contract for a named customization resource that can tell whether it is a spec file.
 */
package com.ibm.ba.glass.resource;

public interface CustomizationResource {
	
	public boolean isSpecFile();
	
	public String getName(); 
}
