/*
 * Serves gallery requests for the service framework. The constructor wires the module, context
 * provider, configuration and cache manager, and registers the module's resources once. invokeImpl
 * turns each message context into a RequestContext and passes it to the module's handler.
 * configure and reconfigure push the framework configuration into vgsConfig, and dispose clears
 * the cache.
 */
package com.ibm.ba.vis.vgs.p2pd;

import com.norbevia.pogo.pdk.BasicHandler;
import com.norbevia.pogo.pdk.Configuration;
import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.PogoException;
import com.ibm.ba.vis.vgs.VgsApplicationModule;
import com.ibm.ba.vis.vgs.config.VGSConfiguration;
import com.ibm.ba.vis.vgs.gallery.cache.CacheManager;
import com.ibm.ba.vis.vgs.gallery.cache.LocalCacheManager;
import com.ibm.ba.vis.vgs.p2pd.logging.LogKitLogger;
import com.norbevia.pogo.zipi.ZipiFactory;
import com.norbevia.pogo.zipi.ZipiTimer;
import com.ibm.norbevia.rs.core.RequestContext;
import com.ibm.norbevia.rs.core.RequestHandler;
import com.ibm.norbevia.rs.core.WebApplicationModule;
import com.ibm.norbevia.rs.pogo.PogoRequestContextProvider;

public class VisualisationGalleryService extends BasicHandler {
	private final WebApplicationModule module;
	private final VGSConfiguration vgsConfig;
	private final CacheManager cacheManager;
	private final PogoRequestContextProvider contextProvider;
	
	/**
	 * The logger is set only after the delegating constructor, because this(...) must be the first
	 * statement.
	 */
	public VisualisationGalleryService() {
		//doesn't matter what the configuration is here since this will be reconfigured
		this(VgsApplicationModule.getInstance(), 
				PogoRequestContextProvider.getInstance(), 
				VGSConfiguration.getInstance(),
				/*
				 * Always uses the LocalCacheManager
				 */
				LocalCacheManager.getInstance()
		);
		VgsApplicationModule.getInstance().setLog(new LogKitLogger(getClass()));
	}
	
	/**
	 * This constructor lets other collaborators be supplied. registerResources runs here, before
	 * configure is called.
	 */
	VisualisationGalleryService(WebApplicationModule module, 
			PogoRequestContextProvider contextProvider, 
			VGSConfiguration vgsConfig,
			CacheManager cacheManager) {
		super(null);
		this.module = module;
		this.contextProvider = contextProvider;
		this.vgsConfig = vgsConfig;
		this.cacheManager = cacheManager;
		module.registerResources();
	}
	
	public void invokeImpl(MessageContext msgContext) throws PogoException {
		RequestHandler handler = module.getHandler();
		RequestContext context = contextProvider.provide(msgContext);
		
		//Get the zipi timer for a top level request and use it to set some details about the request
		//NULL if monitoring and zipi has not been enabled
		ZipiTimer zipiTimer = ZipiFactory.getCurrentTimer();
		// The NULL sentinel is compared by identity, so the path is recorded only when monitoring
		// supplied a real timer.
		if(zipiTimer != ZipiTimer.NULL){
			zipiTimer.setObjectPath(context.getRequestURI().getPath());
		}
		handler.handle(context);
	}
	
		
	@Override
	public void configure(Configuration configuration) {
		// Both system properties are JVM-wide. They are set before the base configuration and
		// vgsConfig run, so code that reads them afterwards sees them.
		System.setProperty("java.awt.headless", "true");
		System.setProperty("org.apache.abdera.writer.StreamWriter", "com.ibm.ba.vis.vgs.atom.WSTXStreamWriter");
	    super.configure(configuration);
	    vgsConfig.reconfigure(configuration);
	}

	@Override
	public void reconfigure(Configuration configuration) {
		super.reconfigure(configuration);
		vgsConfig.reconfigure(configuration);
	}
	
	@Override
	public void dispose() {
		super.dispose();
        // With the default constructor this is the shared LocalCacheManager instance, so its
        // contents are cleared for every holder of that instance.
        cacheManager.clear();
	}
}
