package com.ibm.ba.vis.vgs.atom;

import com.ibm.ba.vis.vgs.bundle.VisResource;

import java.net.URI;

/**
 * Writes one resource as an Atom entry into a stream writer whose document the caller has already
 * started and will end.
 */
interface VisEntryWriter<T extends VisResource> {
	
	/**
	 * The CHART Namespace URI 
	 */
	public static final String CHART_NS = "http://www.ibm.com/xmlns/prod/ba/visBundle/chartTypeDefinition.1/";
	
	/** The Atom Namespace URI */
	public static final String ATOM_NS = "http://www.w3.org/2005/Atom";
	
	/**
	 * Writes the resource to the atom feed.
	 * @param visResource The resource to write.
	 * @param requestURI The URI that was requested. This verbatim path is used to generate the resource specific absolute URIs.
	 */
	void writeEntry(T visResource, URI requestURI);
}
