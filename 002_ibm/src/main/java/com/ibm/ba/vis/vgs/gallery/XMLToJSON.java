/*
 * Converts XML, given as a stream or as a string in a named encoding, into a JSON string using
 * XMLToJSONTransformer.
 */
package com.ibm.ba.vis.vgs.gallery;

import com.ibm.json.xml.XMLToJSONTransformer;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.xml.sax.SAXException;

public class XMLToJSON {

	public static String convertXMLToJSON(InputStream iStream) throws SAXException, IOException
	{
		String jsonStr = XMLToJSONTransformer.transform(iStream);
		// The caller's stream is closed here once the transform returns.
		iStream.close();
		return jsonStr;
	}

	public static String convertXMLToJSON(String xml, String encoding) throws SAXException, IOException
	{
		// Escaped angle brackets are turned back into markup before parsing, e.g. "&lt;a/&gt;"
		// becomes "<a/>".
		String xmlPure = xml.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
		return convertXMLToJSON(IOUtils.toInputStream(xmlPure, encoding));
	}
}
