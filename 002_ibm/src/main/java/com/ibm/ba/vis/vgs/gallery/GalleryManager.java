package com.ibm.ba.vis.vgs.gallery;

import com.ibm.ba.vis.vgs.bundle.VisBundle;
import com.ibm.ba.vis.vgs.gallery.cache.ResultPage;

import java.io.InputStream;

/**
 * Implementations are created by GalleryResourceProvider through reflection. Each one needs a
 * public constructor taking a DefinitionManager and a ResourceManagerFactory.
 */
public interface GalleryManager {

	/**
	 * List the VisBundles available for the given list of IDs.
	 */
	ResultPage<VisBundle> list(Passport passport, int startIndex, int pageSize, String language, boolean custom);

	/**
	 * Get a specific VisBundle object.
	 * @param visId   The vis ID against which to lookup the object
	 * @param lang    The language of the bundle's texts
	 */
	VisBundle get(Passport passport, String visId, String lang);
		
	
	/**
	 * Stores an object.
	 * @param passport authentication details
	 * @param contentStream Zip stream containing contents to store
	 * @param updateAction Strategy to use for object replacement
	 * @return versionId of the newly generated object
	 */
	String  store(Passport passport, InputStream contentStream, UpdateAction updateAction);		
}
