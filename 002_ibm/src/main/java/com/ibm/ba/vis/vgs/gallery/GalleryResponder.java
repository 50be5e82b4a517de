package com.ibm.ba.vis.vgs.gallery;

import com.ibm.ba.vis.vgs.bundle.VisResource;
import com.ibm.ba.vis.vgs.gallery.cache.ResultPage;

import java.io.InputStream;
import java.net.URI;

/**
 * One overload renders a page of resources; the other renders a single resource with its etag.
 */
public interface GalleryResponder 
{
	InputStream respond(URI baseURI, URI requestUri, ResultPage<? extends VisResource>  resources, String language, String userName, String atomFeedContent, String visModelVersion);

	InputStream respond(URI baseURI, VisResource resource, String language, String userName, String visModelVersion, String etag);
}
