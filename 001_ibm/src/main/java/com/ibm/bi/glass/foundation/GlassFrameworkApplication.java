package com.ibm.bi.glass.foundation;

import com.ibm.ba.glass.endpoints.CurrentThemeResource;
import com.ibm.ba.glass.endpoints.PerspectivesResource;
import com.ibm.ba.glass.exception.GlassExceptionMapper;
import com.ibm.ba.glass.startup.GlassServerStartup;
import com.ibm.bi.extension.endpoints.CAExtensionResource;
import com.ibm.bi.extension.endpoints.CAThemeResource;
import com.ibm.bi.extension.loader.CoreExtensionLoader;
import com.ibm.bi.extension.thread.ArtifactCacheSynchronizer;
import com.ibm.bi.extension.thread.BackgroundThread;
import com.ibm.bi.extension.utils.ContentManagerAvailability;
import com.ibm.bi.glass.foundation.endpoints.DigitalContextResource;
import com.ibm.bi.glass.foundation.endpoints.SSOResource;
import com.ibm.bi.glass.foundation.endpoints.WhatsNewResource;
import com.ibm.bi.rest.RESTClientFactory;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;
import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

/**
 * This class is both the JAX-RS application rooted at "/" and a servlet context listener, so
 * resource registration and startup/shutdown live in one place.
 */
@ApplicationPath("/")
@WebListener
public class GlassFrameworkApplication extends Application implements ServletContextListener{

	/**
	 * Volatile so the value written inside the availability callback is visible to the thread that
	 * later calls contextDestroyed.
	 */
	private volatile BackgroundThread backgroundThread = null;

	/** Waits for the content manager, then runs the startup callback. */
	private Thread startupThread;
	
	@Inject
	private ArtifactCacheSynchronizer synchronizer;
	
	@Inject
	private CoreExtensionLoader coreExtensionLoader;
	
	@Inject
    public void startGlassServer(GlassServerStartup glassServerStartup) {
        // Startup tasks for the Glass CA Services application run here
        glassServerStartup.initialize();
    }
    
	@Override
    public Set<Class<?>> getClasses() {
        // Only the classes listed here are exposed as resources or providers, so a new endpoint
        // must be added to this set.
        final Set<Class<?>> classes = new HashSet<>();

        classes.add(SSOResource.class);
        classes.add(CAThemeResource.class);
        classes.add(CAExtensionResource.class);
        classes.add(GlassExceptionMapper.class);
        classes.add(PerspectivesResource.class);
        classes.add(DigitalContextResource.class);
        classes.add(CurrentThemeResource.class);
        classes.add(WhatsNewResource.class);

        return classes;
    }

	@Override
	public void contextInitialized(ServletContextEvent servletContextEvent) {

		ContentManagerAvailability cma = new ContentManagerAvailability();
		// Startup runs only inside the callback passed to checkAvailability, on a thread of its own so
		// that deployment does not wait for the content manager. Core extensions load before the REST
		// client starts, and the cache is filled before the background thread that receives the
		// synchronizer starts.
		startupThread = new Thread(() -> cma.checkAvailability(() -> {
			coreExtensionLoader.loadCoreExtensions();
			RESTClientFactory.getInstance().startup();
			synchronizer.initializeCache();
			backgroundThread = new BackgroundThread(synchronizer);
			backgroundThread.start();
		}));
		startupThread.start();
		
	}

	@Override
	public void contextDestroyed(ServletContextEvent servletContextEvent) {
		startupThread.interrupt();
		try {
			startupThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		RESTClientFactory.getInstance().shutdown();
		if (backgroundThread != null) {
			backgroundThread.stop();
		}
	}
}
