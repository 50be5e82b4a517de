/*
 * Customizes ResourceBundle loading so that property bundles are read in a chosen character
 * encoding, UTF-8 by default, and can be kept out of the JDK bundle cache.
 * ResourceBundle.getBundle calls getTimeToLive to decide on caching and newBundle to build each
 * candidate bundle. Class-format bundles are refused; only .properties resources are loaded.
 */
package com.ibm.ba.glass.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.commons.io.IOUtils;

/**
 * A ResourceBundle loader that allows for explicit encoding and caching configuration
 */
public class ResourceBundleControl extends ResourceBundle.Control {
    private String encoding = "UTF-8";
    private boolean disableCache = false;

    public ResourceBundleControl() {

    }

    public ResourceBundleControl(boolean disableCache) {
        this.disableCache = disableCache;
    }

    public ResourceBundleControl(String encoding) {
        this.encoding = encoding;
    }

    public ResourceBundleControl(String encoding, boolean disableCache) {
        this.encoding = encoding;
        this.disableCache = disableCache;
    }

    @Override
    public long getTimeToLive(String baseName, Locale locale) {
        // TTL_DONT_CACHE stops getBundle from caching, so edits to the properties files are picked
        // up on the next load. Otherwise the JDK default time to live applies.
        return !this.disableCache ? super.getTimeToLive(baseName, locale) : TTL_DONT_CACHE;
    }

    @Override
    public ResourceBundle newBundle(String baseName, final Locale locale, String format, ClassLoader loader, boolean reload)
            throws IllegalAccessException, InstantiationException, IOException {
        String bundleName = toBundleName(baseName, locale);
        ResourceBundle bundle = null;

        // A class-format request throws UnsupportedOperationException instead of loading a
        // compiled bundle class.
        if (ResourceBundleControl.FORMAT_CLASS.contains(format)) {
            throw new UnsupportedOperationException();
        } else if (ResourceBundleControl.FORMAT_PROPERTIES.contains(format)) {
            final String resourceName = toResourceName(bundleName, "properties");
            final ClassLoader classLoader = loader;
            InputStream stream = null;
            try {
                // The resource is opened inside a privileged action. A checked IOException arrives
                // wrapped in PrivilegedActionException and is rethrown as an IOException.
                stream = AccessController.doPrivileged(new PrivilegedExceptionAction<InputStream>() {
                    @Override
                    public InputStream run() throws IOException {
                        return classLoader.getResourceAsStream(resourceName);
                    }
                });
            } catch (PrivilegedActionException e) {
                throw new IOException(e);
            } finally {
                // A missing resource leaves the bundle null, which getBundle treats as no bundle
                // for this locale. Otherwise the reader decodes with the configured encoding, for
                // example UTF-8 for non-ASCII text.
                if (stream != null) {
                    try (InputStreamReader isr = new InputStreamReader(stream, this.encoding)) {
                        bundle = new PropertyResourceBundle(isr);
                    }
                }
                IOUtils.closeQuietly(stream);
            }
        } else {
            throw new IllegalArgumentException("unknown format: " + format);
        }

        return bundle;
    }
}
