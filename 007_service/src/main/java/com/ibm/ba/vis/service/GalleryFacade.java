/*
 * Binds one gallery and one header map to the shared output service, so callers pass only the
 * instance XML and the format. Before each generate call, the facade pushes its font flag onto
 * that service if the flag is set.
 */
package com.ibm.ba.vis.service;

import com.ibm.ba.vis.service.gallery.Gallery;

import java.util.Map;

public class GalleryFacade implements VisualizationService {

	private final VisualizationOutputService service;
	private final Gallery gallery;
	private boolean forceAndaleFont = false;
	private Map<String, String> headers = null;

	GalleryFacade(VisualizationOutputService service, Gallery gallery, Map<String, String> headers) {
		this.service = service;
		this.gallery = gallery;
		this.headers = headers;
	}

	@Override
	public Map<String, byte[]> generate(String instanceSpecXml, String format) throws VisualizationException {
		if (this.forceAndaleFont) {
			this.service.setForceAndaleFont(true);
		}
		return this.service.generate(this.gallery, instanceSpecXml, format, this.headers);
	}

	@Override
	public void setForceAndaleFont(boolean forceAndaleFont) {
		this.forceAndaleFont = forceAndaleFont;

	}

}
