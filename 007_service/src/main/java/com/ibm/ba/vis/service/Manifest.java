/*
 * Builds the XML manifest for interactive output. It names the adapter id, lists each generated
 * file, and gives the location of the bundle's entry file. The service calls asXML once and stores
 * the result under manifest.xml.
 */
package com.ibm.ba.vis.service;

import java.util.Set;

class Manifest {
	private final Set<String> files;
	private final String adapterId;
	private final String name;

	private static final String MANIFEST_OPEN = "<manifest>";
	private static final String MANIFEST_CLOSE = "</manifest>";
	private static final String ADAPTER_OPEN = "<adapter>";
	private static final String ADAPTER_CLOSE = "</adapter>";
	private static final String BUNDLE_OPEN = "<bundle>";
	private static final String BUNDLE_CLOSE = "</bundle>";
	private static final String ATTACH_OPEN = "<attach>";
	private static final String ATTACH_CLOSE = "</attach>";
	private static final String ID_OPEN = "<id>";
	private static final String ID_CLOSE = "</id>";
	private static final String FILE_OPEN = "<file>";
	private static final String FILE_CLOSE = "</file>";
	private static final String RELATIVEPATH_OPEN = "<relativePath>";
	private static final String RELATIVEPATH_CLOSE = "</relativePath>";
	private static final String LOCATION_OPEN = "<location>";
	private static final String LOCATION_CLOSE = "</location>";

	Manifest(Set<String> files, String adapterId, String name) {
		this.files = files;
		this.adapterId = adapterId;
		this.name = name;
	}

	/**
	 * Elements are written in a fixed order: adapter id, then one file element per name in the
	 * set's iteration order, then an optional relativePath flag, then the location.
	 */
	String asXML() {
		StringBuilder xml = new StringBuilder();
		xml.append(MANIFEST_OPEN).append(ADAPTER_OPEN).append(ID_OPEN);
		xml.append(adapterId);
		xml.append(ID_CLOSE).append(ADAPTER_CLOSE);
		xml.append(BUNDLE_OPEN).append(ATTACH_OPEN);
		for (String file : files) {
			xml.append(FILE_OPEN).append(file).append(FILE_CLOSE);
		}
		xml.append(ATTACH_CLOSE);
		// The relativePath element, always with the value true, is written only for this single
		// adapter id.
		if ("com.ibm.norbevia.adapters.rave2.RAVEChartAdapter".equals(this.adapterId)) {
			xml.append(RELATIVEPATH_OPEN).append("true").append(RELATIVEPATH_CLOSE);
		}
		String bundleID = name;
		// A comma in the name selects a minified script named after the text before the first
		// comma. For example, "pie,2" gives "pie/pie.min.js", while a plain "pie" gives
		// "pie/implementation.json".
		if (name.contains(",")) {
			bundleID = name.split(",")[0];
			xml.append(LOCATION_OPEN).append(bundleID + '/' + bundleID + ".min.js").append(LOCATION_CLOSE);
		} else {
			xml.append(LOCATION_OPEN).append(bundleID + '/' + "implementation.json").append(LOCATION_CLOSE);
		}
		xml.append(BUNDLE_CLOSE).append(MANIFEST_CLOSE);
		return xml.toString();
	}
}
