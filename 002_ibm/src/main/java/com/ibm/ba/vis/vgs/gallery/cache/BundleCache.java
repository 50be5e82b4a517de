/*
 * Keeps up to MAX_SIZE VisBundles in one shared least-recently-used map keyed by ID and ETag. A
 * cached bundle is therefore found only while the ETag used for lookup matches the one it was
 * stored with.
 */
package com.ibm.ba.vis.vgs.gallery.cache;

import com.ibm.ba.vis.vgs.bundle.VisBundle;

import java.util.Map;

import org.apache.commons.collections.map.LRUMap;

public class BundleCache {

	private final static int MAX_SIZE = 100;
	private final static BundleCache INSTANCE = new BundleCache();

	private final Map<String, VisBundle> bundleCache;
	
	BundleCache(){
		this.bundleCache = new LRUMap(MAX_SIZE);
	}
	
	public synchronized void put( VisBundle bundle, String etag )
	{
		String key = createKey(bundle.getId(), etag);
		bundleCache.put(key, bundle );
	}
	
	public synchronized VisBundle get(String visId, String etag){
		String key = createKey(visId, etag);
		return bundleCache.get(key);
	}
	
	public void clear(){
		bundleCache.clear();
	}
	
	/**
	 * The key is ID, underscore, ETag; for example, ID "bar" with ETag "7" gives "bar_7".
	 */
	private String createKey(String visID, String etag){
		return new StringBuilder().append(visID).append("_").append(etag).toString();
	}
	
	public final static BundleCache getInstance(){
		return INSTANCE ;
	}
}
