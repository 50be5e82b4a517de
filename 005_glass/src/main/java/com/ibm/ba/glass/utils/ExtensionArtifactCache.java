package com.ibm.ba.glass.utils;

import java.util.Set;

/**
 * This interface is used to alleviate any cache implementation used.
 *
 * @param <K>
 *            key type
 * @param <V>
 *            value type
 */

public interface ExtensionArtifactCache<K, V> {

    public V get(K key);

    public void put(K key, V value);

    public void remove(K key);

    /**
     * Returns keys as Set<String> regardless of K, so K should be String.
     */
    public Set<String> getkeySet();

    public void emptyCache();

    public long size();
}
