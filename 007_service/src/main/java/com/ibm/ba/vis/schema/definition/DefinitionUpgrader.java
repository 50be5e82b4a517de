/*
 * Upgrades a definition by reading it fully into memory, finding the version of its root element's
 * namespace and comparing it with the version named in a requested media type. A version's
 * position in VERSIONS is its rank. The same rank returns the bytes unchanged and a lower target
 * is refused. A higher target streams the XML through StAX, moving elements and namespace
 * declarations from the old namespace to the new one and renaming three elements when starting
 * from version 1.
 */
package com.ibm.ba.vis.schema.definition;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Namespace;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.io.IOUtils;

/**
 * Upgrades a chart type definition to a later definition version: version 1's chartTypeDefinition
 * becomes a visualizationDefinition whose category and value fields are sets and value axis
 * values; later versions differ in their namespace only.
 */
public class DefinitionUpgrader {

	/**
	 * Prefix of every definition namespace; a full namespace is this prefix, the version and a
	 * slash, as in chartTypeDefinition.3_1/.
	 */
	static final String NAMESPACE = "http://www.ibm.com/xmlns/prod/ba/visBundle/chartTypeDefinition."; //$NON-NLS-1$
	/**
	 * Listed oldest first, because upgrade compares indexes; a new version has to be appended at
	 * the end.
	 */
	static final List<String> VERSIONS = Arrays.asList("1", "2", "3", "3_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	/**
	 * Group 1 is the version text, e.g. 3_1; only digits and underscores match, so a dotted 3.1 is
	 * not recognised.
	 */
	private static final Pattern MEDIA_TYPE = Pattern.compile("application/vnd\\.vis\\.ibm\\.com\\.definition\\.([0-9_]+)\\+xml"); //$NON-NLS-1$

	private final XMLInputFactory inputFactory = XMLInputFactory.newFactory();
	private final XMLOutputFactory outputFactory = XMLOutputFactory.newFactory();
	private final XMLEventFactory eventFactory = XMLEventFactory.newFactory();

	public DefinitionUpgrader() {
		// Set once on the shared factory, so both parsing passes (rootNamespace and rewrite) read
		// without DTDs or external entities.
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
	}

	/**
	 * The version ("1", "2", "3", "3_1") of a definition namespace; null for another namespace.
	 */
	public static String getVersion(String namespace) {
		if (namespace != null && namespace.startsWith(NAMESPACE) && namespace.endsWith("/")) { //$NON-NLS-1$
			// Strips the prefix and the trailing slash: chartTypeDefinition.2/ yields 2, while an
			// unlisted version such as 4 yields null.
			String version = namespace.substring(NAMESPACE.length(), namespace.length() - 1);
			return VERSIONS.contains(version) ? version : null;
		}
		return null;
	}

	/**
	 * The definition in the version of the media type mediaType
	 * ("application/vnd.vis.ibm.com.definition.3_1+xml"); a blank or wildcard type keeps the
	 * definition's own version. An unknown version, or one older than the definition's, throws
	 * UnsupportedOperationException.
	 */
	public InputStream upgrade(InputStream definition, String mediaType) throws IOException {
		// Buffered because the bytes are either returned as they are or parsed twice, once for the
		// root namespace and once for the rewrite.
		byte[] source = IOUtils.toByteArray(definition);
		if (mediaType == null || mediaType.trim().isEmpty() || mediaType.contains("*")) { //$NON-NLS-1$
			return new ByteArrayInputStream(source);
		}
		Matcher matcher = MEDIA_TYPE.matcher(mediaType.trim());
		// -1 when the type does not match the pattern or names an unlisted version.
		int target = matcher.matches() ? VERSIONS.indexOf(matcher.group(1)) : -1;
		if (target < 0) {
			throw new UnsupportedOperationException("Unknown definition version: " + mediaType); //$NON-NLS-1$
		}
		try {
			// A root in another namespace, or no root element, gives a null version and index -1.
			// Example: version 2 (index 1) to 3_1 (index 3) goes to rewrite.
			int from = VERSIONS.indexOf(getVersion(rootNamespace(source)));
			if (from < 0 || from > target) {
				throw new UnsupportedOperationException("Cannot turn the definition into version " + VERSIONS.get(target)); //$NON-NLS-1$
			}
			return from == target ? new ByteArrayInputStream(source) : new ByteArrayInputStream(rewrite(source, from, target));
		} catch (XMLStreamException e) {
			throw new IOException(e);
		}
	}

	private String rootNamespace(byte[] source) throws XMLStreamException {
		XMLEventReader reader = inputFactory.createXMLEventReader(new ByteArrayInputStream(source));
		while (reader.hasNext()) {
			XMLEvent event = reader.nextEvent();
			if (event.isStartElement()) {
				return event.asStartElement().getName().getNamespaceURI();
			}
		}
		return null;
	}

	private byte[] rewrite(byte[] source, int from, int target) throws XMLStreamException {
		String fromNs = NAMESPACE + VERSIONS.get(from) + "/"; //$NON-NLS-1$
		String toNs = NAMESPACE + VERSIONS.get(target) + "/"; //$NON-NLS-1$
		XMLEventReader reader = inputFactory.createXMLEventReader(new ByteArrayInputStream(source));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLEventWriter writer = outputFactory.createXMLEventWriter(out, "UTF-8"); //$NON-NLS-1$
		while (reader.hasNext()) {
			XMLEvent event = reader.nextEvent();
			if (event.isStartElement()) {
				StartElement start = event.asStartElement();
				List<Namespace> namespaces = new ArrayList<Namespace>();
				for (Iterator<?> i = start.getNamespaces(); i.hasNext();) {
					Namespace ns = (Namespace) i.next();
					// Only declarations bound to the old namespace are rebound; the prefix is kept
					// so prefixed element names still resolve.
					namespaces.add(fromNs.equals(ns.getNamespaceURI()) ? eventFactory.createNamespace(ns.getPrefix(), toNs) : ns);
				}
				QName name = rename(start.getName(), fromNs, toNs, from);
				event = eventFactory.createStartElement(name.getPrefix(), name.getNamespaceURI(), name.getLocalPart(),
						start.getAttributes(), namespaces.iterator());
			} else if (event.isEndElement()) {
				QName name = rename(event.asEndElement().getName(), fromNs, toNs, from);
				// End tags go through the same rename so that they match their rewritten start
				// tags.
				event = eventFactory.createEndElement(name, null);
			}
			// Text, comments and document start and end events are copied unchanged.
			writer.add(event);
		}
		writer.close();
		return out.toByteArray();
	}

	/**
	 * Names outside the old namespace come back unchanged; names inside it keep their prefix but
	 * move to the new namespace.
	 */
	private static QName rename(QName name, String fromNs, String toNs, int from) {
		if (!fromNs.equals(name.getNamespaceURI())) {
			return name;
		}
		String local = name.getLocalPart();
		// Index 0 is version 1: chartTypeDefinition, categoryField and valueField become
		// visualizationDefinition, set and valueAxisValue, and other local names stay.
		if (from == 0) {
			local = "chartTypeDefinition".equals(local) ? "visualizationDefinition" //$NON-NLS-1$ //$NON-NLS-2$
					: "categoryField".equals(local) ? "set" //$NON-NLS-1$ //$NON-NLS-2$
					: "valueField".equals(local) ? "valueAxisValue" : local; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new QName(toNs, local, name.getPrefix());
	}
}
