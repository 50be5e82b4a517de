/*
 * CDI producer for the DefaultThemeDefinition bean. It reads a custom property naming the theme,
 * defaulting to "Glass", and selects the bean whose DefaultThemeLiteral qualifier carries that
 * name. When no bean matches, it logs the error and returns null.
 */
package com.ibm.ba.glass.factory;

import com.ibm.ba.glass.annotations.DefaultThemeLiteral;
import com.ibm.ba.glass.annotations.Managed;
import com.ibm.ba.glass.defaults.DefaultThemeDefinition;
import com.ibm.ba.glass.utils.CustomPropertyUtils;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.UnsatisfiedResolutionException;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class for DefaultTheme implementations.
 * 
 *
 */
@ApplicationScoped
public class DefaultThemeFactory {

    public final static String DEFAULT_THEME = "com.ibm.ba.DefaultTheme";

    private static final Logger LOGGER = LoggerFactory.getLogger(LoaderFactory.class);
    
    @Inject
    @Any
    private Instance<DefaultThemeDefinition> defaultThemes;

    @Produces
    @Managed
    public DefaultThemeDefinition getDefaultTheme() {
        DefaultThemeLiteral qualifier = new DefaultThemeLiteral(getDefaultThemeName(DEFAULT_THEME));
        try {
            return defaultThemes.select(qualifier).get();
        } catch (UnsatisfiedResolutionException err) {
            LOGGER.error("Unable to get DefaultTheme. Most likely caused by invalid loader set in system properties (the com.ibm.ba.DefaultTheme value).");
            err.printStackTrace();
        }
        // Reached only when resolution is unsatisfied; an ambiguous match still propagates.
        // Callers of the @Managed theme must therefore handle a null value.
        return null;

    }
    
    private String getDefaultThemeName( String lookupValue){
    	// Returns the property value if it is set, otherwise "Glass".
    	return CustomPropertyUtils.readCustomProperty(lookupValue, "Glass");
    }
}
