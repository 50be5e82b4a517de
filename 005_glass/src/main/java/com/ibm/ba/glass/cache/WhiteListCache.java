/*
 * Keeps per-key sets of allowed values in two static stores. addWhiteListItem stages values in a
 * plain map, and cacheTransientWhiteLists copies each staged set into the artifact cache, which is
 * the only store checkWhiteList reads. Staged values therefore stay invisible to checks until that
 * copy runs.
 */
package com.ibm.ba.glass.cache;

import com.ibm.ba.glass.utils.ExtensionArtifactCache;
import com.ibm.ba.glass.utils.ExtensionArtifactCacheGImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * White list cache for several different definitions of what is valid for a particular value.
 *
 */
public class WhiteListCache {
	private static final ExtensionArtifactCache<String, Set<String>> cache = new ExtensionArtifactCacheGImpl<String, Set<String>>();
	
	private static final Map<String, Set<String>> transientWhiteLists = new HashMap<String, Set<String>>();
	
	private static WhiteListCache instance;
	
	/**
	 * All state is static, so every instance sees the same lists.
	 */
	public static WhiteListCache getInstance() {
		if ( instance == null ) {
			instance = new WhiteListCache();
		}
		
		return instance;
	}
	
	public void addWhiteListItem( String key, String value ) {
		Set<String> whiteList = transientWhiteLists.get(key);
		
		if ( whiteList == null ) {
			whiteList = new HashSet<String>();
			transientWhiteLists.put(key, whiteList);
		}
		
		whiteList.add(value);
	}
	
	public boolean checkWhiteList( String key, String value ) {
		Set<String> validList = cache.get(key);
		
		if ( validList != null ) {
			return validList.contains(value);
		} else {
			throw new IllegalArgumentException("Unknown whitelist key: " + key);
		}
	}
	
	public void clearCache() {
		cache.emptyCache();
	}
	
	public void cacheTransientWhiteLists() {
		for(Map.Entry<String, Set<String>> transientWhiteListEntrySet : transientWhiteLists.entrySet() ) {
			Set<String> transientWhiteList = transientWhiteListEntrySet.getValue();
			
			// The set is copied so that clearing the staged set below leaves the cached one
			// intact.
			Set<String> whiteList = new HashSet<String>(transientWhiteList);
			
			// Entries stay in the map, so a later run with no new items for a key caches an empty
			// set for that key.
			cache.put(transientWhiteListEntrySet.getKey(), whiteList);
			
			// clear the entry so only new requests are added every time.
			transientWhiteList.clear();
		}
	}
}
