/*
 * Holds process-wide theme and extension caches and one read-write lock in static fields. Callers
 * reach them through an instance that getInstance creates lazily and setInstance can replace.
 * Every instance returns the same static caches and lock unless a subclass overrides the getters.
 */
package com.ibm.ba.glass.utils;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Reusable extension utility methods.
 */
public class ExtensionUtils {

    private static ExtensionArtifactCache<String, CacheArtifact> themeCache = new ExtensionArtifactCacheGImpl<String, CacheArtifact>();
    private static ExtensionArtifactCache<String, CacheArtifact> extensionCache = new ExtensionArtifactCacheGImpl<String, CacheArtifact>();
    private static final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private static ExtensionUtils instance = null;

    public static ExtensionUtils getInstance() {
        if (instance == null) {
            instance = new ExtensionUtils();
        }
        return instance;
    }

    /**
     * Replacing the instance changes only what getInstance returns. The static caches and lock
     * stay shared with code already holding the old instance.
     */
    public static void setInstance(ExtensionUtils util) {
        instance = util;
    }

    public ExtensionArtifactCache<String, CacheArtifact> getThemeCache() {
        return themeCache;
    }

    public ExtensionArtifactCache<String, CacheArtifact> getExtensionCache() {
        return extensionCache;
    }

    public ReentrantReadWriteLock getLock() {
        return readWriteLock;
    }

}
