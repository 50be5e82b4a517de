/*
 * Adapts a parsed visualization definition from the charttypedefinition._3_1 schema to Definition
 * and keeps the XML text it was parsed from. VisDefinitionFactory builds it after unmarshalling
 * and passes in that same text.
 */
package com.ibm.ba.vis.service.definition;

import com.ibm.json.java.JSONObject;
import com.ibm.xmlns.prod.ba.visbundle.charttypedefinition._3_1.VisualizationDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class VisualizatioDefinitionProxy implements Definition
{
	private final VisualizationDefinition definition;
	/**
	 * Exact text that was unmarshalled, handed back unchanged by asXML.
	 */
	private final String rawXML;

	VisualizatioDefinitionProxy(VisualizationDefinition definition, String rawXML)
	{
		this.definition = definition;
		this.rawXML = rawXML;
	}

	@Override
	public String getAdapterId()
	{
		return definition.getAdapter();
	}

	@Override
	public boolean supportsDataFormatting()
	{
		return definition.isSupportsDefaultDataFormatting();
	}
	
	@Override
	public Map<String, Boolean> getOptionalOverride() {
		// A fresh map on each call, keyed by data set name. A missing DataSets element gives an
		// empty map, and a repeated name keeps the flag of the last data set.
		Map<String, Boolean> optionalOverride = new HashMap<String, Boolean>();
		VisualizationDefinition.DataSets datasets = definition.getDataSets();
		if (datasets != null) {
			List<VisualizationDefinition.DataSets.DataSet> dataSetList = datasets.getDataSet();
			for (VisualizationDefinition.DataSets.DataSet dataSet : dataSetList) {
				optionalOverride.put(dataSet.getName(), dataSet.isOptionalOverride());
			}
		}
		return optionalOverride;
	}

	@Override
	public String asXML()
	{
		return rawXML;
	}

	@Override
	public String getName()
	{
		return definition.getName();
	}

	@Override
	public JSONObject asJSON()
	{
		// not supported
		return null;
	}
}
