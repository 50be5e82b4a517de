/*
 * On class load, Log4j 2 is reconfigured from log4j2-vis.xml when the context class loader finds
 * it. A single output service is then created, and every facade returned by getService shares it.
 * Each facade carries its own gallery and headers.
 */
package com.ibm.ba.vis.service;

import com.ibm.ba.vis.service.gallery.Gallery;

import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.util.Loader;
import org.apache.logging.log4j.util.LoaderUtil;

public class VisualizationServiceFactory {

	private static final VisualizationOutputService service;

	static {
		try {
			final ClassLoader loader = LoaderUtil.getThreadContextClassLoader();
			final URL url = Loader.getResource("log4j2-vis.xml", loader);
			if (url != null) {
				Configurator.reconfigure(url.toURI());
			}
		} catch (URISyntaxException e) {
			System.err.println("[VisualizationServiceFactory] Failed to load Log4J2 configuration"); //$NON-NLS-1$
			e.printStackTrace(System.err);
		}
		service = new VisualizationOutputService();
	}

	public static VisualizationService getService(Gallery gallery, Map<String, String> headers) {
		return new GalleryFacade(service, gallery, headers);
	}
}
