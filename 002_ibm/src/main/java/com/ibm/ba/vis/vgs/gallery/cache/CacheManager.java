/*
 * Contract for an on-disk cache of vis bundles, each tracked by vis ID and ETag: storing zip
 * content, listing, fetching, removing and clearing.
 */
package com.ibm.ba.vis.vgs.gallery.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface CacheManager {
	String getETag(String visId);
	void store(String visId, String etag, InputStream contentStream) throws IOException;
	List<File> list(int startIndex, int count) throws IOException;
	File get(String visId) throws IOException;
	void remove(String visId) throws IOException;
	void removeQuietly(String visId);
	void clear();
}
