/*
 * Runs the visualization service end to end on the example gallery on disk. The generate helper
 * reads an instance file and asks a new service for one output format. The tests check the files
 * of interactive output, the formatted values the renderer receives in spec.json, and the errors
 * for a blank instance and for unknown bundles. The static block points the renderer library
 * setting at the example installation when the class loads, before any test runs.
 */
package com.ibm.ba.vis.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ba.vis.service.gallery.FileGallery;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class VisualizationServiceTest {

	private static final String GALLERY = "example/gallery";
	private static final String BUNDLE = GALLERY + "/templates/rsvp/test_bundles/simplebar/";

	static {
		// the renderer library of the example installation
		System.setProperty("com.norbevia.cclcfgapi.folder.webcontent", "../002_ibm/example/webcontent");
	}

	private static String read(String file) throws Exception {
		return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
	}

	/**
	 * A new service with no headers on each call; instance files are read from the example folder.
	 */
	private static Map<String, byte[]> generate(String instanceFile, String format) throws Exception {
		return VisualizationServiceFactory.getService(new FileGallery(GALLERY), Collections.emptyMap())
				.generate(read("example/" + instanceFile), format);
	}

	private static void assertInteractive(Map<String, byte[]> output) throws Exception {
		assertTrue(output.containsKey("simplebar/simplebar.js"));
		// For every instance version the returned definition.xml must equal the gallery bundle's
		// file text.
		assertEquals(read(BUNDLE + "definition.xml"), new String(output.get("definition.xml"), StandardCharsets.UTF_8));
		Document manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(output.get("manifest.xml")));
		// The manifest lists four file entries, and its first location is the bundle's
		// implementation.json.
		assertEquals(4, manifest.getElementsByTagName("file").getLength());
		assertEquals("simplebar/implementation.json", manifest.getElementsByTagName("location").item(0).getTextContent());
	}

	@Test
	void interactiveOutputOfEachInstanceVersion() throws Exception {
		// Instances of versions 1, 2 and 3.1 have to give the same interactive output.
		for (String instance : new String[] { "simplebar_v1.xml", "simplebar_v2.xml", "simplebar_v3_1.xml" }) {
			assertInteractive(generate(instance, "interactive"));
		}
	}

	@Test
	void rendererGetsValuesFormattedPerRowFieldColumnAndDefault() throws Exception {
		// The json format returns spec.json; data.data holds the rows of the data set named data,
		// one object per row.
		JSONObject spec = JSONObject.parse(new String(generate("column_v3_1.xml", "json").get("spec.json"), StandardCharsets.UTF_8));
		JSONArray rows = (JSONArray) ((JSONObject) spec.get("data")).get("data");
		JSONObject first = (JSONObject) rows.get(0);
		JSONObject second = (JSONObject) rows.get(1);
		// Cells are keyed by field name, or field.column for columns. The two units cells differ
		// in grouping and decimals, so the format is not fixed per field alone.
		assertEquals("$1,234.50", first.get("revenue"));
		assertEquals("25.3%", first.get("margin"));
		assertEquals("5,120.0", first.get("units"));
		assertEquals("7480.50", second.get("units"));
		assertEquals("€1,500", first.get("quarters.q1"));
		assertEquals("2,400.750", second.get("quarters.q2"));
		// A Color property reaches the renderer as rgba text with the alpha as a double.
		assertEquals("rgba(31,119,180,0.8)", ((JSONObject) spec.get("properties")).get("bar.color"));
	}

	@Test
	void blankInstanceAndUnknownBundleFail() throws Exception {
		VisualizationException blank = assertThrows(VisualizationException.class, () -> VisualizationServiceFactory
				.getService(new FileGallery(GALLERY), null).generate(" ", "interactive"));
		assertEquals(Messages.getString("invalidInputToVisoutputService"), blank.getMessage());
		String unknown = read("example/simplebar_v1.xml").replace("type=\"simplebar\"", "type=\"nosuchbundle\"");
		VisualizationException missing = assertThrows(VisualizationException.class, () -> VisualizationServiceFactory
				.getService(new FileGallery(GALLERY), null).generate(unknown, "interactive"));
		// Messages returns !Bundle not found! when that key is absent from the bundle, so the
		// check still compares against the same text.
		assertTrue(missing.getMessage().endsWith(Messages.getString("Bundle not found")), missing.getMessage());
		// A library-style id whose bundle folder does not exist fails the same way.
		String unknownRave = read("example/column_v3_1.xml").replace("rave-library-column,clusteredcolumn", "rave-library-nosuch,thing");
		VisualizationException rave = assertThrows(VisualizationException.class, () -> VisualizationServiceFactory
				.getService(new FileGallery(GALLERY), null).generate(unknownRave, "json"));
		assertTrue(rave.getMessage().endsWith(Messages.getString("Bundle not found")), rave.getMessage());
	}
}
