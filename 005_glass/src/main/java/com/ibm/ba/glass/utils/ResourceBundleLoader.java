package com.ibm.ba.glass.utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.enterprise.context.ApplicationScoped;

import org.slf4j.LoggerFactory;

/**
 * ResourceBundleLoader is used to add an additional file location for resources
 */
@ApplicationScoped
public class ResourceBundleLoader {

    private static final org.slf4j.Logger LOGGER = LoggerFactory.getLogger(ResourceBundleLoader.class);

    /**
     * Cache used to store URLClassLoader for repeated use.
     */
    private HashMap<String, URLClassLoader> cache = new HashMap<>();

    /**
     * Create a URLClassLoader using the provided rootFolder path
     * 
     * @param rootFolderPath
     * @return URLClassLoader
     */
    private URLClassLoader createURLClassLoader(String rootFolderPath) {
        URLClassLoader urlClassLoader = null;
        try {
            // The folder is the loader's only root, so bundlePath resolves against it, e.g.
            // "nls/messages" with French maps to nls/messages_fr.properties. The parent is the
            // system class loader, so a same-named resource on the classpath is found first.
            URL[] urls = { new File(rootFolderPath).toURI().toURL() };
            urlClassLoader = new URLClassLoader(urls);
        } catch (MalformedURLException e) {
            LOGGER.error("ResourceBundleLoader::getURLClassLoader unable to create urlClassLoader for " + rootFolderPath, e);
        }
        return urlClassLoader;
    }

    /**
     * Returns a URLClassLoader for the provided folder path.
     * 
     * @param rootFolderPath
     * @return URLClassLoader
     */
    private synchronized URLClassLoader getURLClassLoader(String rootFolderPath) {
        if (this.cache.containsKey(rootFolderPath)) {
            return this.cache.get(rootFolderPath);
        } else {
            URLClassLoader urlClassLoader = createURLClassLoader(rootFolderPath);
            this.cache.put(rootFolderPath, urlClassLoader);
            return urlClassLoader;
        }

    }

    public ResourceBundleLoader() {
    }

    /**
     * Delegates to {@link #load(String, String, Locale, boolean)} and provides a default value of <code>false</code> for disableCache.
     * 
     * @param rootFolderPath
     * @param bundlePath
     * @param locale
     * @return ResourceBundle
     * @throws MissingResourceException
     */
    public ResourceBundle load(String rootFolderPath, String bundlePath, Locale locale) throws MissingResourceException {
        return load(rootFolderPath, bundlePath, locale, false);
    }

    /**
     * 
     * @param rootFolderPath
     * @param bundlePath
     * @param locale
     * @param disableCache
     * @return ResourceBundle
     * @throws MissingResourceException
     */
    public ResourceBundle load(String rootFolderPath, String bundlePath, Locale locale, boolean disableCache) throws MissingResourceException {
        URLClassLoader urlClassLoader = getURLClassLoader(rootFolderPath);
        // Null means the folder path could not be made into a URL; the caller gets null instead of
        // an exception.
        if (urlClassLoader == null) {
            return null;
        }
        // Throws MissingResourceException when no bundle is found for any candidate locale.
        return ResourceBundle.getBundle(bundlePath, locale, urlClassLoader, new ResourceBundleControl(disableCache));
    }

}
