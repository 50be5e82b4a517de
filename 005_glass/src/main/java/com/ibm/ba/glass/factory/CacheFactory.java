/*
 * CDI producers that choose which PerspectivesCache and CacheKeyGenerator implementation the
 * application gets. Each producer reads a custom property naming the implementation, defaulting to
 * "Glass". It wraps that name in a CacheLiteral qualifier and selects the matching bean from all
 * candidates injected with @Any. Unlike the loader factories, a missing implementation here fails
 * the injection instead of producing null.
 */
package com.ibm.ba.glass.factory;

import com.ibm.ba.glass.annotations.CacheLiteral;
import com.ibm.ba.glass.annotations.Managed;
import com.ibm.ba.glass.cache.CacheKeyGenerator;
import com.ibm.ba.glass.cache.PerspectivesCache;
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
public class CacheFactory {
    /**
     * Property key whose value names the PerspectivesCache implementation to select.
     */
    public final static String PERSPECTIVES_CACHE = "com.ibm.ba.PerspectivesCache";

    public final static String CACHE_KEY_GENERATOR = "com.ibm.ba.CacheKeyGenerator";

    public final static String DEFAULT_CACHE = "Glass";
    
    private static final Logger LOGGER = LoggerFactory.getLogger(CacheFactory.class);
    
    @Inject
    @Any
    private Instance<PerspectivesCache> perspectivesCaches;
    
    @Inject
    @Any
    private Instance<CacheKeyGenerator> cacheKeyGenerators;
    
    @Produces
    @Managed
    public PerspectivesCache getPerspectivesCache(){
      CacheLiteral qualifier = new CacheLiteral(getCacheName(PERSPECTIVES_CACHE));
      try {
        return perspectivesCaches.select(qualifier).get();
      } catch (UnsatisfiedResolutionException err) {
          LOGGER.error("Unable to get PerspectivesCache. Most likely caused by invalid cache set in system properties (the com.ibm.ba.PerspectivesCache value).");
          err.printStackTrace();
          // Rethrowing makes a failed lookup stop the injection of the @Managed cache rather than
          // hand out null.
          throw err;
      }
      // When no bean carries that name the resolution error is logged and rethrown. Only
      // UnsatisfiedResolutionException is caught; an ambiguous match propagates.
    }
    
    @Produces
    @Managed
    public CacheKeyGenerator getCacheKeyGenerator(){
      CacheLiteral qualifier = new CacheLiteral(getCacheName(CACHE_KEY_GENERATOR));
      try {
        return cacheKeyGenerators.select(qualifier).get();
      } catch (UnsatisfiedResolutionException err) {
          LOGGER.error("Unable to get CacheKeyGenerator. Most likely caused by invalid cache set in system properties (the com.ibm.ba.CacheKeyGenerator value).");
          err.printStackTrace();
          throw err;
      }
    }
    
    private String getCacheName( String lookupValue){
    	// Returns the property value if it is set, otherwise "Glass".
    	return CustomPropertyUtils.readCustomProperty(lookupValue, DEFAULT_CACHE);
    }
}
