/*
 * Fallback writer for non-bundle resources: the null prefix makes hasLinks false, and the empty
 * hooks leave each entry with only its title and id.
 */
package com.ibm.ba.vis.vgs.atom;

import com.ibm.ba.vis.vgs.bundle.VisResource;

import java.net.URI;

import org.apache.abdera.writer.StreamWriter;

class DefaultEntryWriter<T extends VisResource> extends BaseEntryWriter<T> {

	DefaultEntryWriter(StreamWriter feedWriter, String language, String extraInfo, String category) {
		super(null, feedWriter, language, extraInfo, category);
	}

	@Override
	void writeEntryInfo(T visResource) {
	}

	@Override
	void writeEntryLinks(T visResource, URI requestURI) {
	}

}
