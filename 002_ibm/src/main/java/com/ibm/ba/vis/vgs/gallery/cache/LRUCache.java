/*
 * Wraps a Commons Collections LRUMap, which evicts the least recently used key once size entries
 * are held; newInstance() uses DEFAULT_SIZE as the capacity. put returns the value previously held
 * under the key, or null.
 */
package com.ibm.ba.vis.vgs.gallery.cache;

import java.util.Map;

import org.apache.commons.collections.map.LRUMap;

public class LRUCache<T> {

	private final static int DEFAULT_SIZE = 100;
	
	private final Map<String, T> objectCache;

	LRUCache(int size){
		this.objectCache = new LRUMap(size);
	}
	
	public synchronized T put( String key, T value ) {
		return objectCache.put(key, value );
	}
	
	public synchronized T get( String key ) {
		return objectCache.get( key );
	}
	
	
	public boolean contains( String key ) {
		return objectCache.containsKey( key );
	}
	
	public void clear()
	{
		objectCache.clear();
	}
	
	public static final <V> LRUCache<V> newInstance()
	{
		return new LRUCache<V>(DEFAULT_SIZE);
	}
	
	public static final <V> LRUCache<V> newInstance(int size)
	{
		return new LRUCache<V>(size);
	}
	
}
