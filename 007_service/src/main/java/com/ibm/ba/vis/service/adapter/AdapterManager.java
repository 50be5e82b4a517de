/*
 * Chooses the adapter that will render a definition in the requested output format.
 */
package com.ibm.ba.vis.service.adapter;

import com.ibm.ba.vis.adapter.Adapter;
import com.ibm.ba.vis.service.definition.Definition;

public interface AdapterManager {

	Adapter getAdapter(Definition definition, String format);
}
