/*
 * Stand-in for the maker's XML-to-JSON converter (not served). The document becomes
 * {"<root>": element}; an element with neither attributes nor child elements is its text, any other
 * is an object of its attributes, its child elements by name (an array where a name repeats) and
 * its non-blank text under "content". The JSON is written by com.ibm.json.java.
 */
package com.ibm.json.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

public class XMLToJSONTransformer
{
	public static String transform(InputStream xml) throws SAXException, IOException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder().parse(xml).getDocumentElement();
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		JSONObject document = new JSONObject();
		document.put(root.getTagName(), convert(root));
		return document.serialize();
	}

	private static Object convert(Element element) {
		JSONObject object = new JSONObject();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			object.put(attribute.getNodeName(), attribute.getNodeValue());
		}
		StringBuilder text = new StringBuilder();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				String name = ((Element) child).getTagName();
				Object value = convert((Element) child);
				Object previous = object.get(name);
				if (previous instanceof JSONArray) {
					((JSONArray) previous).add(value);
				} else if (previous != null) {
					JSONArray array = new JSONArray();
					array.add(previous);
					array.add(value);
					object.put(name, array);
				} else {
					object.put(name, value);
				}
			} else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(child.getNodeValue());
			}
		}
		if (object.isEmpty()) {
			return text.toString();
		}
		if (!text.toString().trim().isEmpty()) {
			object.put("content", text.toString().trim());
		}
		return object;
	}
}
