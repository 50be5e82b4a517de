/*
 * Builds a Definition from either an XML input stream or a JSON object.
 */
package com.ibm.ba.vis.service.definition;

import com.ibm.json.java.JSONObject;

import java.io.InputStream;

public interface DefinitionFactory
{
	public Definition getDefinition(InputStream definition);

	public Definition getDefinition(JSONObject definition);
}
