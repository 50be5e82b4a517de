/*
 * For interactive requests, returns the packaging adapter unless the definition names one of three
 * listed adapter ids, which render interactive output themselves. Otherwise it loads the class
 * named by the adapter id and creates it through its public no-argument constructor.
 */
package com.ibm.ba.vis.service.adapter;

import com.ibm.ba.vis.adapter.Adapter;
import com.ibm.ba.vis.service.Messages;
import com.ibm.ba.vis.service.VisualizationException;
import com.ibm.ba.vis.service.definition.Definition;

import java.lang.reflect.Constructor;
import java.text.MessageFormat;

public class DefaultAdapterManager implements AdapterManager {

	@Override
	public Adapter getAdapter(Definition definition, String format) {
		// A null definition yields an empty id. An interactive request then still gets the
		// packaging adapter, built with that null definition.
		String adapterId = definition == null ? "" : definition.getAdapterId();
		if ("interactive".equalsIgnoreCase(format)
				&& !"com.ibm.norbevia.adapters.rave.RAVEChartAdapter".equalsIgnoreCase(adapterId)
				&& !"com.ibm.norbevia.adapters.rave2.RAVEChartAdapter".equalsIgnoreCase(adapterId)
				&& !"com.ibm.norbevia.adapters.vida.VIDAChartAdapter".equalsIgnoreCase(adapterId)) {
			return new InteractiveOutputAdapter(definition);
		}

		return createAdapter(adapterId);
	}

	/**
	 * Each call creates a new adapter instance. Any reflection failure is wrapped in a localized
	 * message filled with the adapter id.
	 */
	private Adapter createAdapter(String adapterId) {
		try {

			@SuppressWarnings("unchecked") // cannot specify type
			Class<Adapter> adapterClass = (Class<Adapter>) getClass().getClassLoader().loadClass(adapterId);
			Constructor<Adapter> constructor = adapterClass.getConstructor();
			return constructor.newInstance();
		} catch (Exception e) {
			String template = Messages.getString("unableLoadAdapter");
			String message = MessageFormat.format(template, adapterId);
			throw new VisualizationException(message, e);
		}
	}
}
