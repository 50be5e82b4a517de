package com.ibm.ba.vis.schema.definition;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Definitions of the renderer's built-in (Rave 2) bundles. Their ids take the form
 * "rave-library-bundle,configuration"; the definition is a version 3.1 visualization definition
 * rendered by the Rave 2 adapter.
 */
public class Rave2BundleDefinitionManager {

	static final String RAVE2_ADAPTER = "com.ibm.norbevia.adapters.rave2.RAVEChartAdapter"; //$NON-NLS-1$
	static final String DEFINITION_NS = "http://www.ibm.com/xmlns/prod/ba/visBundle/chartTypeDefinition.3_1/"; //$NON-NLS-1$

	private Rave2BundleDefinitionManager() {
	}

	/**
	 * The definition of one bundle configuration, labelled by its configuration id, which reads the
	 * same in every language. The data set "data" takes category sets and value axis values.
	 */
	public static String getOneLangRave2OneBundleDefinition(String bundleNameWithConfigID, String lang) {
		String[] parts = bundleNameWithConfigID.split(",", 2);
		String label = parts.length > 1 ? parts[1] : parts[0];
		String id = StringEscapeUtils.escapeXml(bundleNameWithConfigID);
		return "<visualizationDefinition xmlns=\"" + DEFINITION_NS + "\" name=\"" + id //$NON-NLS-1$ //$NON-NLS-2$
				+ "\" adapter=\"" + RAVE2_ADAPTER + "\" supportsDefaultDataFormatting=\"true\">" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<label>" + StringEscapeUtils.escapeXml(label) + "</label>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<tags><tag>" + StringEscapeUtils.escapeXml(parts[0].replaceFirst("^rave-library-", "")) + "</tag></tags>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ "<dataSets><dataSet name=\"data\"><set name=\"categories\"/><valueAxisValue name=\"values\"/></dataSet></dataSets>" //$NON-NLS-1$
				+ "</visualizationDefinition>"; //$NON-NLS-1$
	}
}
