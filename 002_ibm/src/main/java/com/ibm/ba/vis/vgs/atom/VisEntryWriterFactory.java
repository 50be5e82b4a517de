/*
 * Picks the entry writer from the resource's runtime class. VisBundle types get a
 * CompleteEntryWriter when full is true, as for a single resource, and a BundleEntryWriter
 * otherwise, as for feed listings. Every other resource gets a DefaultEntryWriter.
 */
package com.ibm.ba.vis.vgs.atom;

import com.ibm.ba.vis.vgs.bundle.VisBundle;
import com.ibm.ba.vis.vgs.bundle.VisResource;

import org.apache.abdera.writer.StreamWriter;

class VisEntryWriterFactory {
	@SuppressWarnings("unchecked")
	<T extends VisResource> VisEntryWriter<? super T> newWriter(Class<T> clazz, StreamWriter feedWriter, boolean full, String language, String timezoneID, String extraInfo, String category) {
		// The bundle writers only handle VisBundle, which is checked here before the unchecked casts.
		if (VisBundle.class.isAssignableFrom(clazz) ) {
			if (full) {
				return (VisEntryWriter<? super T>)new CompleteEntryWriter(feedWriter, language, timezoneID, extraInfo, category);
			} else {
				return (VisEntryWriter<? super T>)new BundleEntryWriter(feedWriter, language, extraInfo, category);
			}
		} else {
			// Needs no cast, because DefaultEntryWriter is generic over T itself.
			return new DefaultEntryWriter<T>(feedWriter, language, extraInfo, category);
		}
	}
}
