/*
 * Turns either a page of VisResource results or a single resource into a response body stream,
 * using the base URIs, language, time zone and extra text.
 */
package com.ibm.ba.vis.vgs.gallery;

import com.ibm.ba.vis.vgs.bundle.VisResource;
import com.ibm.ba.vis.vgs.gallery.cache.ResultPage;

import java.io.InputStream;
import java.net.URI;

public interface GalleryResponder 
{
	InputStream respond(URI baseURI, URI entryBaseURI, ResultPage<? extends VisResource>  resultPage, String language, String timezoneID, String extraInfo, String category);

	InputStream respond(URI baseURI, VisResource resource, String language, String timezoneID, String extraInfo, String category);
}
