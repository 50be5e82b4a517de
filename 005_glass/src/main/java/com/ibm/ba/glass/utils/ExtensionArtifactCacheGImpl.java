/*
 * Adapts a Guava Cache, built with no size or expiry limits, to the ExtensionArtifactCache
 * interface. Each method passes straight through to that cache.
 */
package com.ibm.ba.glass.utils;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Set;

/**
 * Implementation of the cache for use by Theme and Extension services
 *
 * @param <K>
 * @param <V>
 */
public class ExtensionArtifactCacheGImpl<K, V> implements ExtensionArtifactCache<K, V> {

    private Cache<K, V> googleCache = null;

    public ExtensionArtifactCacheGImpl() {
        this.googleCache = CacheBuilder.newBuilder().build();
    }

    protected Cache<K, V> getGCache() {
        return this.googleCache;
    }

    @Override
    public V get(K key) {
        // An absent key returns null; nothing is loaded or computed.
        return getGCache().getIfPresent(key);
    }

    @Override
    public void remove(K key) {
        getGCache().invalidate(key);
    }

    @Override
    public void put(K key, V value) {
        getGCache().put(key, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set<String> getkeySet() {
        // The unchecked cast assumes every key is a String. The set is a live view of the cache's
        // map, so later puts and removes show through it.
        return (Set<String>) getGCache().asMap().keySet();
    }

    @Override
    public void emptyCache() {
        getGCache().invalidateAll();
    }

    @Override
    public long size() {
        return getGCache().size();
    }
}
