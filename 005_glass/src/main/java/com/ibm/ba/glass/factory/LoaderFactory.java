/*
 * CDI producers that choose the implementations of four loader types: current theme, theme,
 * extension and perspective. Each producer looks up a custom property by its key constant,
 * defaulting to "FileSystem". It turns the name into a LoaderLiteral qualifier and selects the
 * matching bean among all candidates of that type. When no bean carries the name, the producer
 * logs the error and returns null rather than failing. An ambiguous match is not caught and
 * propagates.
 */
package com.ibm.ba.glass.factory;

import com.ibm.ba.glass.annotations.LoaderLiteral;
import com.ibm.ba.glass.annotations.Managed;
import com.ibm.ba.glass.loader.CurrentThemeLoader;
import com.ibm.ba.glass.loader.ExtensionLoader;
import com.ibm.ba.glass.loader.PerspectiveLoader;
import com.ibm.ba.glass.loader.ThemeLoader;
import com.ibm.ba.glass.utils.CustomPropertyUtils;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.UnsatisfiedResolutionException;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class LoaderFactory {
	
    /**
     * Property key for the CurrentThemeLoader implementation name. The other three constants play
     * the same role for their loader types.
     */
    public final static String CURRENT_THEME_LOADER = "com.ibm.ba.CurrentThemeLoader";

    public final static String THEME_LOADER = "com.ibm.ba.ThemeLoader";

    public final static String EXTENSION_LOADER = "com.ibm.ba.ExtensionLoader";
    
    public final static String PERSPECTIVE_LOADER = "com.ibm.ba.PerspectiveLoader";
    
    private static final Logger LOGGER = LoggerFactory.getLogger(LoaderFactory.class);
    
    /**
     * Every CurrentThemeLoader bean, whatever its qualifier; select narrows these to one by name.
     */
    @Inject
    @Any
    private Instance<CurrentThemeLoader> currentThemeLoaders;
    
    @Inject
    @Any
    private Instance<ThemeLoader> themeLoaders;
    
    @Inject
    @Any
    private Instance<ExtensionLoader> extLoaders;
    
    @Inject
    @Any
    private Instance<PerspectiveLoader> perspectiveLoaders;
    
    @Produces
    @Managed
    public CurrentThemeLoader getCurrentThemeLoader(){
      // With the property unset, this selects the loader qualified "FileSystem".
      LoaderLiteral qualifier = new LoaderLiteral(getLoaderName(CURRENT_THEME_LOADER));
      try {
        return currentThemeLoaders.select(qualifier).get();
      } catch (UnsatisfiedResolutionException err) {
          LOGGER.error("Unable to get CurrentThemeLoader. Most likely caused by invalid loader set in system properties (the com.ibm.ba.CurrentThemeLoader value).");
          err.printStackTrace();
      }
      // Reached only after an unsatisfied lookup, so a misconfigured name yields a null loader for
      // @Managed injection points.
      return null;
    }
    
    @Produces
    @Managed
    public ThemeLoader getThemeLoader(){
      LoaderLiteral qualifier = new LoaderLiteral(getLoaderName(THEME_LOADER));
      try {
        return themeLoaders.select(qualifier).get();
      } catch (UnsatisfiedResolutionException err) {
          LOGGER.error("Unable to get ThemeLoader. Most likely caused by invalid loader set in system properties (the com.ibm.ba.ThemeLoader value).");
          err.printStackTrace();
      }
      return null;
    }
    
    @Produces
    @Managed
    public ExtensionLoader getExtensionLoader() {
    	LoaderLiteral qualifier = new LoaderLiteral(getLoaderName(EXTENSION_LOADER));
    	try {
    		return extLoaders.select(qualifier).get();
    	} catch (UnsatisfiedResolutionException err) {
    		LOGGER.error("Unable to get ExtensionLoader. Most likely caused by invalid loader set in system properties (the com.ibm.ba.ExtensionLoader value).");
    		err.printStackTrace();
    	}
    	return null;
    }
    
    @Produces
    @Managed
    public PerspectiveLoader getPerspectiveLoader() {
    	LoaderLiteral qualifier = new LoaderLiteral(getLoaderName(PERSPECTIVE_LOADER));
    	try {
    		return perspectiveLoaders.select(qualifier).get();
    	} catch (UnsatisfiedResolutionException err) {
    		LOGGER.error("Unable to get PerspectiveLoader. Most likely caused by invalid loader set in system properties (the com.ibm.ba.PerspectiveLoader value).");
    		err.printStackTrace();
    	}
    	return null;
    }
    
    private String getLoaderName( String lookupValue){
    	// All four loaders share the same "FileSystem" default, so switching any one of them needs
    	// its own property set.
    	return CustomPropertyUtils.readCustomProperty(lookupValue, "FileSystem");
    }
}
