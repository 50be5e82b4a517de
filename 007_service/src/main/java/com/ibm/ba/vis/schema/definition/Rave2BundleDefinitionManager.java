package com.ibm.ba.vis.schema.definition;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Definitions of the renderer's built-in (Rave 2) bundles. Their ids take the form
 * "rave-library-bundle,configuration"; the definition is a version 3.1 visualization definition
 * rendered by the Rave 2 adapter. The renderer library (../webcontent/lib/rave/current) holds a
 * folder per bundle with the images of its configurations, named configuration_icon_48.svg,
 * configuration_preview_320.svg and so on.
 */
public class Rave2BundleDefinitionManager {

	static final String RAVE2_ADAPTER = "com.ibm.norbevia.adapters.rave2.RAVEChartAdapter"; //$NON-NLS-1$
	static final String RAVE2_PREFIX = "rave-library-"; //$NON-NLS-1$
	static final String LIBRARY = "../webcontent/lib/rave/current"; //$NON-NLS-1$
	static final String ICON_SUFFIX = "_icon_48.svg"; //$NON-NLS-1$
	static final String DEFINITION_NS = "http://www.ibm.com/xmlns/prod/ba/visBundle/chartTypeDefinition.3_1/"; //$NON-NLS-1$

	private Rave2BundleDefinitionManager() {
	}

	/**
	 * The definition of one bundle configuration, labelled by its configuration id, which reads the
	 * same in every language. The data set "data" takes category sets and value axis values. An id
	 * that is not a configuration of the library's bundles is refused.
	 */
	public static String getOneLangRave2OneBundleDefinition(String bundleNameWithConfigID, String lang) {
		if (!isRave2Bundle(bundleNameWithConfigID)) {
			throw new IllegalArgumentException("Bundle not found: " + bundleNameWithConfigID); //$NON-NLS-1$
		}
		String[] parts = bundleNameWithConfigID.split(",", 2);
		String label = parts[1];
		String id = StringEscapeUtils.escapeXml(bundleNameWithConfigID);
		return "<visualizationDefinition xmlns=\"" + DEFINITION_NS + "\" name=\"" + id //$NON-NLS-1$ //$NON-NLS-2$
				+ "\" adapter=\"" + RAVE2_ADAPTER + "\" supportsDefaultDataFormatting=\"true\">" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<label>" + StringEscapeUtils.escapeXml(label) + "</label>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<tags><tag>" + StringEscapeUtils.escapeXml(parts[0].replaceFirst("^rave-library-", "")) + "</tag></tags>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ "<dataSets><dataSet name=\"data\"><set name=\"categories\"/><valueAxisValue name=\"values\"/></dataSet></dataSets>" //$NON-NLS-1$
				+ "</visualizationDefinition>"; //$NON-NLS-1$
	}

	/**
	 * True for "rave-library-bundle,configuration".
	 */
	public static boolean isRave2BundleName(String name) {
		return name != null && name.startsWith(RAVE2_PREFIX) && name.contains(","); //$NON-NLS-1$
	}

	/**
	 * True for "bundle,configuration" where the configuration is one of the bundle's.
	 */
	public static boolean isRave2Bundle(String bundleNameWithConfigID) {
		String[] parts = bundleNameWithConfigID.split(",", 2); //$NON-NLS-1$
		return parts.length > 1 && getRave2BundleConfigIDs(parts[0]).contains(parts[1]);
	}

	/**
	 * The configurations of a bundle: those with an icon in the bundle's library folder, sorted.
	 */
	public static List<String> getRave2BundleConfigIDs(String bundleName) {
		TreeSet<String> ids = new TreeSet<String>();
		for (String file : libraryFiles(bundleName)) {
			if (file.endsWith(ICON_SUFFIX)) {
				ids.add(file.substring(0, file.length() - ICON_SUFFIX.length()));
			}
		}
		return new ArrayList<String>(ids);
	}

	/**
	 * The image files of one configuration ("bundle,configuration"), sorted.
	 */
	public static List<String> getRave2BundleConfigPreviews(String bundleNameWithConfigID) {
		String[] parts = bundleNameWithConfigID.split(",", 2); //$NON-NLS-1$
		List<String> previews = new ArrayList<String>();
		for (String file : libraryFiles(parts[0])) {
			if (parts.length > 1 && file.startsWith(parts[1] + "_") && file.endsWith(".svg")) { //$NON-NLS-1$ //$NON-NLS-2$
				previews.add(file);
			}
		}
		return previews;
	}

	/**
	 * The library's form of a language: "en" for none, "_" between language and region.
	 */
	public static String updateLangName(String lang) {
		return lang == null || lang.trim().isEmpty() ? "en" : lang.trim().replace('-', '_'); //$NON-NLS-1$
	}

	private static List<String> libraryFiles(String bundleName) {
		File library = new File(CCLConfigurationFactory.getInstance().resolveEffectivePath(LIBRARY));
		String[] files = new File(library, bundleName).list();
		List<String> names = files == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(files));
		names.sort(null);
		return names;
	}
}
