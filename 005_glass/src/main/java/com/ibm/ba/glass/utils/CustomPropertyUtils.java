/*
 * Resolves a named setting by trying a JNDI lookup, then a JVM system property, then the caller's
 * default, and returns the first non-null value found.
 */
package com.ibm.ba.glass.utils;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.slf4j.LoggerFactory;

public class CustomPropertyUtils {

    private static final org.slf4j.Logger LOGGER = LoggerFactory.getLogger(CustomPropertyUtils.class);

    public static String readCustomProperty(String propertyName, String defaultValue) {
        // A JNDI entry wins over a system property of the same name. A missing JNDI entry is
        // logged at info level and falls through to the next source.
        String value = tryJNDI(propertyName);
        if (value == null) {
            value = trySystemProperty(propertyName);
        }
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    private static String tryJNDI(String jndiLookup) {
        InitialContext context = null;
        try {
            context = new InitialContext();
            return context.lookup(jndiLookup).toString();
        } catch (NamingException ex) {
            LOGGER.info("JNDI value for {} not set.", jndiLookup);
            return null;
        } finally {
            if (context != null) {
                try {
                    // The context is closed whether or not the lookup succeeded; a failure to
                    // close is ignored because the result is already decided.
                    context.close();
                } catch (NamingException ignored) {
                    // Nothing more to release.
                }
            }
        }
    }

    private static String trySystemProperty(String systemPropLookup) {
        return System.getProperty(systemPropLookup);
    }
}
