/*
 * Stand-in for the product's content manager (the maker's server, not served): the SOAP face of the
 * content store that the visualization gallery service's client talks to. POST /p2pd/servlet with
 * a SOAP envelope (text/xml) whose body holds a query (search path, properties, optional order by
 * name, skipObjects, maxObjects), or as Multipart/Related with the envelope first and the
 * attachments after it, an add (parent path, one object with its properties, data from the
 * attachment the data property names, updateAction). Answers bus:queryResponse / bus:addResponse,
 * or a SOAP fault with status 500; adding an object whose name is taken with updateAction fail
 * answers the fault CM-REQ-4024. Objects added belong to the current user's tenant (StandInData).
 *
 * Search paths are the content store's, and also: "~" is the current user's account; the store
 * holds no hidden objects, so [@shown='true'] holds for all; [permission('p')] holds for all
 * objects when the current user's permissions hold p, else for none.
 */
package com.norbevia.standin.cm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.ibm.bi.json.JsonObject;
import com.norbevia.standin.bi.StandInData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class SoapContentManagerHandler implements HttpHandler
{
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String BUS = " xmlns:bus=\"http://developer.norbevia.com/schemas/bibus/3/\"";
	private static final Pattern PERMISSION = Pattern.compile("\\[permission\\('(\\w+)'\\)\\]");
	private static final byte[] NEWLINE = { '\n' };
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").withZone(ZoneOffset.UTC);

	private final ContentStore store;

	public SoapContentManagerHandler(ContentStore store) {
		this.store = store;
	}

	/**
	 * Registers the SOAP face, the REST object services and the repository's content path over the
	 * shared store, and adds the Visualizations catalog folder (after BIServicesHandler made the
	 * catalog).
	 */
	public static void register(HttpServer server) {
		ContentStore store = ContentStore.get();
		store.add("/catalog", "catalogFolder", "Visualizations", "", null, new JsonObject(), true);
		server.createContext("/p2pd/servlet", new SoapContentManagerHandler(store));
		ObjectRestHandler rest = new ObjectRestHandler(store);
		server.createContext("/p2pd/cm/1.0/objects/", rest);
		server.createContext("/repository/sid/cm/oid/", rest);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String reply;
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			Map<String, byte[]> parts = new LinkedHashMap<>();
			Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
			if (boundary.find()) {
				parts = parts(body, boundary.group(1));
				body = parts.values().iterator().next();
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
			Element operation = children(child(envelope, "Body")).get(0);
			reply = operation.getLocalName().equals("add") ? add(operation, parts) : query(operation);
		} catch (Exception e) {
			status = 500;
			reply = "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>Request failed</faultstring>"
					+ "<detail><bus:exception" + BUS + "><bus:message><messageString>" + escape(String.valueOf(e.getMessage()))
					+ "</messageString></bus:message></bus:exception></detail></SOAP-ENV:Fault>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope"
				+ " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>" + reply
				+ "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String query(Element query) {
		List<ContentStore.Item> items = search(text(query, "search"));
		if (child(query, "sortBy") != null && !children(child(query, "sortBy")).isEmpty()) {
			items.sort(Comparator.comparing(item -> item.name));
		}
		Element options = child(query, "options");
		int skip = Integer.parseInt(text(options, "skipObjects"));
		int max = Integer.parseInt(text(options, "maxObjects"));
		StringBuilder xml = new StringBuilder("<bus:queryResponse" + BUS + "><queryResult>");
		for (ContentStore.Item item : items.subList(Math.min(skip, items.size()), Math.min(skip + max, items.size()))) {
			xml.append("<item>");
			for (Element property : children(child(query, "properties"))) {
				String name = property.getTextContent().trim();
				Object value = value(item, name);
				xml.append('<').append(name).append('>');
				if (value != null) {
					xml.append("<value>").append(escape(value.toString())).append("</value>");
				}
				xml.append("</").append(name).append('>');
			}
			xml.append("</item>");
		}
		return xml.append("</queryResult></bus:queryResponse>").toString();
	}

	private List<ContentStore.Item> search(String path) {
		JsonObject user = StandInData.user();
		if (path.equals("~")) {
			path = "/account[@name='" + user.getObject("account").getString("id") + "']";
		}
		Matcher permission = PERMISSION.matcher(path);
		while (permission.find()) {
			if (!user.getArray("permissions").contains(permission.group(1))) {
				return new ArrayList<>();
			}
		}
		return store.query(permission.replaceAll("").replace("[@shown='true']", ""));
	}

	/** The property as the query answers it: multilingual texts' default is the server language's text, else the first. */
	private static Object value(ContentStore.Item item, String property) {
		if (property.equals("modificationTime")) {
			return TIME.format(item.modificationTime);
		}
		if (property.startsWith("default") && !property.equals("defaultName")) {
			Object texts = item.properties.get(property.substring(7, 8).toLowerCase(Locale.ROOT) + property.substring(8));
			if (texts instanceof Map) {
				Map<?, ?> map = (Map<?, ?>) texts;
				return map.containsKey(Locale.getDefault().getLanguage()) ? map.get(Locale.getDefault().getLanguage())
						: map.values().stream().findFirst().orElse(null);
			}
		}
		return item.attribute(property);
	}

	private String add(Element add, Map<String, byte[]> parts) {
		Element object = children(child(add, "objects")).get(0);
		String type = object.getAttributeNS(XSI, "type").replaceFirst(".*:", "");
		String name = text(child(object, "defaultName"), "value");
		Map<String, Object> properties = new JsonObject();
		byte[] data = null;
		for (Element property : children(object)) {
			Element value = child(property, "value");
			if (property.getLocalName().equals("data")) {
				data = parts.get(value.getAttribute("href").replaceFirst("^cid:", ""));
			} else if (property.getAttributeNS(XSI, "type").endsWith("multilingualStringProp")) {
				Map<String, Object> texts = new JsonObject();
				for (Element string : children(value)) {
					texts.put(text(string, "locale"), text(string, "value"));
				}
				properties.put(property.getLocalName(), texts);
			} else if (!property.getLocalName().equals("defaultName")) {
				properties.put(property.getLocalName(), value.getTextContent());
			}
		}
		boolean update = !"fail".equals(text(child(add, "options"), "updateAction"));
		String parent = text(add, "parentPath");
		String tenantID = StandInData.user().getObject("account").getString("tenantID");
		ContentStore.Item item;
		synchronized (store) {
			for (ContentStore.Item sibling : store.query(parent).size() == 1 ? store.children(store.query(parent).get(0))
					: Collections.<ContentStore.Item>emptyList()) {
				if (!update && sibling.type.equals(type) && sibling.name.equals(name)) {
					throw new IllegalArgumentException("CM-REQ-4024 An object named " + name + " already exists there");
				}
			}
			item = store.add(parent, type, name, tenantID, data, properties, update);
		}
		return "<bus:addResponse" + BUS + "><addResult><item><storeID><value>" + item.id
				+ "</value></storeID></item></addResult></bus:addResponse>";
	}

	/** The parts of a multipart body by Content-ID (without the angle brackets), the root part first. */
	private static Map<String, byte[]> parts(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new LinkedHashMap<>();
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int next = indexOf(body, delimiter, start + delimiter.length);
			if (next < 0) {
				break;
			}
			String id = String.valueOf(parts.size());
			int line = indexOf(body, NEWLINE, start) + 1;
			int end;
			while ((end = indexOf(body, NEWLINE, line)) > line && !(end == line + 1 && body[line] == '\r')) {
				String header = new String(body, line, end - line, StandardCharsets.ISO_8859_1).trim();
				if (header.regionMatches(true, 0, "Content-ID:", 0, 11)) {
					id = header.substring(11).trim().replaceAll("^<|>$", "");
				}
				line = end + 1;
			}
			int contentEnd = next - (next > 0 && body[next - 1] == '\n' ? 1 : 0);
			contentEnd -= contentEnd > 0 && body[contentEnd - 1] == '\r' ? 1 : 0;
			parts.put(id, Arrays.copyOfRange(body, end + 1, Math.max(end + 1, contentEnd)));
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] bytes, byte[] sought, int from) {
		for (int i = Math.max(from, 0); i <= bytes.length - sought.length; i++) {
			int j = 0;
			while (j < sought.length && bytes[i + j] == sought[j]) {
				j++;
			}
			if (j == sought.length) {
				return i;
			}
		}
		return -1;
	}

	private static List<Element> children(Element parent) {
		List<Element> children = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				children.add((Element) node);
			}
		}
		return children;
	}

	private static Element child(Element parent, String name) {
		for (Element child : children(parent)) {
			if (name.equals(child.getLocalName())) {
				return child;
			}
		}
		return null;
	}

	private static String text(Element parent, String name) {
		return child(parent, name).getTextContent().trim();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
