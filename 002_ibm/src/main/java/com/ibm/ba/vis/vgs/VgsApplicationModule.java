package com.ibm.ba.vis.vgs;

import com.ibm.ba.vis.vgs.gallery.GalleryResourceProvider;
import com.ibm.norbevia.rs.core.BaseWebApplicationModule;

import org.apache.commons.logging.Log;

/**
 * The application module for visualization gallery services.
 * A single shared instance is available through {@link #getInstance()}.
 */
public class VgsApplicationModule extends BaseWebApplicationModule {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares this one module.
	 */
	private static final VgsApplicationModule INSTANCE = new VgsApplicationModule();
	private Log moduleLog;

	/**
	 * Package-private so code outside the package goes through getInstance; the module is rooted
	 * at /vis.
	 */
	VgsApplicationModule() {
		super("/vis");
	}
	
	/**
	 * Registers the resources for the RS module.
	 */
	@Override
	public void registerResources() {
		registerResource(new GalleryResourceProvider());
	}
	
	/**
	 * overriding the logger.
	 */
	@Override
    protected Log getLog() {
        // A log set through setLog takes precedence; until one is set, the base module's log is
        // used.
        if(moduleLog != null) return moduleLog;
        else return super.getLog();
    }
	  
	  /**
	   * The Log object for this module overriding the default.
	   * @param log The log for this module.
	   */
	  public synchronized void setLog(Log log) {
	      this.moduleLog = log;
	   }
	  
	  /**
	   * @return A log object.
	   */
	  public static final Log getModuleLog() {
		  return INSTANCE.getLog();
	  }
	  
	  /**
	   * @return An instance of this class
	   */
	  public static final VgsApplicationModule getInstance() {
		  return INSTANCE;
	  }
}
