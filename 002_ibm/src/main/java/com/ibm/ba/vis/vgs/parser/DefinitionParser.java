/*
 * Localises an XML definition by streaming it through StAX. Each start element with an ids
 * attribute loses that attribute, and its text becomes the string the resource manager returns for
 * the attribute value and the requested language. One ParseState carries the current event and the
 * pending replacement from a start element to the characters or end event that follows it. Both
 * parse methods buffer the rewritten XML in memory, strip the declaration with removeProlog and
 * return the bytes as a new stream. The four-argument form copies only the element named by
 * extraInfo and its contents.
 */
package com.ibm.ba.vis.vgs.parser;

import com.ibm.ba.vis.vgs.resources.ResourceManager;
import com.ibm.norbevia.rs.core.Status;
import com.ibm.norbevia.rs.core.WebApplicationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;

public class DefinitionParser {

	/**
	 * Unqualified attribute whose value is the resource key; it never appears in the output.
	 */
	private static final QName RESOURCE_ATTRIBUTE = new QName("ids");
	private final XMLInputFactory inputFactory;
	private final XMLOutputFactory outputFactory;
	private final XMLEventFactory eventFactory;

	public DefinitionParser(final XMLInputFactory inputFactory,
			final XMLOutputFactory outputFactory,
			final XMLEventFactory eventFactory) {
		// The property is set on the factory that was passed in, so it also applies to any other
		// reader that factory creates.
		this.inputFactory = inputFactory;
		// do not resolve external entities in parsed definitions
		this.inputFactory.setProperty(
				XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		this.outputFactory = outputFactory;
		this.eventFactory = eventFactory;
	}

	public InputStream parse(final InputStream definition,
			final String language, final ResourceManager resources)
			throws IOException {
		ParseState state = null;
		InputStream result = null;

		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			state = new ParseState();
			final XMLEventReader reader = inputFactory
					.createXMLEventReader(definition);
			final XMLEventWriter writer = outputFactory
					.createXMLEventWriter(outputStream);
			// Every event is written, including the document start, so the writer emits a
			// declaration that removeProlog strips below.
			while (reader.hasNext()) {
				state.setEvent(reader.nextEvent());

				if (state.getEvent().isStartElement()) {
					state = processStartElement(language, resources, state);
				} else if (state.isReplace() && state.getEvent().isEndElement()) {
					// Reached when the localised element had no text: the value is written before
					// the end tag, so <a ids="k"/> becomes <a>value</a>.
					state = replaceEndElementCharacters(state, writer);
				} else if (state.isReplace() && state.getEvent().isCharacters()) {
					state = replaceCharacters(state);
				}
				writer.add(state.getEvent());
			}
			writer.flush();
		} catch (XMLStreamException e) {
			// Stream errors are rethrown as a WebApplicationException with internal server error
			// status.
			throw new WebApplicationException(e, Status.INTERNAL_SERVER_ERROR);
		} finally {
			// The caller's stream is closed here whether parsing succeeds or fails.
			IOUtils.closeQuietly(definition);
		}

		final byte[] output = removeProlog(outputStream.toByteArray());
		result = new ByteArrayInputStream(output);

		return result;
	}

	public InputStream parse(final InputStream definition, final String language,
			final ResourceManager resources, final String extraInfo) {
		ParseState state = null;
		InputStream result = null;

		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			state = new ParseState();
			final XMLEventReader reader = inputFactory
					.createXMLEventReader(definition);
			final XMLEventWriter writer = outputFactory
					.createXMLEventWriter(outputStream);
			// True from the start tag whose local name equals extraInfo until its end tag has been
			// written; events outside that range, document events included, are dropped.
			boolean findElement = false;
			while (reader.hasNext()) {
				state.setEvent(reader.nextEvent());
				if (state.getEvent().isStartElement()) {
					if (state.getEvent().asStartElement().getName()
							.getLocalPart().equals(extraInfo)) {
						findElement = true;
					}
					if (findElement) {
						state = processStartElement(language, resources, state);
						writer.add(state.getEvent());
					}
				} else if (state.getEvent().isEndElement()) {
					if (findElement) {
						if (state.isReplace()) {
							state = replaceEndElementCharacters(state, writer);
						}
						writer.add(state.getEvent());
					}
					// Checked after the write so that the closing tag of the selected element is
					// kept.
					if (state.getEvent().asEndElement().getName().getLocalPart()
							.equals(extraInfo)) {
						findElement = false;
					}
				} else if (state.getEvent().isCharacters() && findElement) {
					if (state.isReplace()) {
						state = replaceCharacters(state);
					}
					writer.add(state.getEvent());
				}
			}
			writer.flush();
		} catch (XMLStreamException e) {
			throw new WebApplicationException(e, Status.INTERNAL_SERVER_ERROR);
		} finally {
			IOUtils.closeQuietly(definition);
		}

		final byte[] output = removeProlog(outputStream.toByteArray());
		result = new ByteArrayInputStream(output);

		return result;
	}

	static byte[] removeProlog(final byte[] output) {
		// Null input, or input of four bytes or fewer, is returned as is.
		if (output != null && output.length > 4) {
			final byte[] start = ArrayUtils.subarray(output, 0, 2);
			if (Arrays.equals(start, "<?".getBytes())) {
				// 63 and 62 are the ASCII codes of '?' and '>'. For <?xml version="1.0"?><a/> the
				// '?' sits just before the first '>', so only <a/> is returned; otherwise the
				// bytes come back unchanged.
				final int questionMarkIndex = ArrayUtils.indexOf(output, (byte) 63, 2);
				final int closingBracketIndex = ArrayUtils.indexOf(output, (byte) 62, 2);
				if (closingBracketIndex - questionMarkIndex == 1) {
					return ArrayUtils.subarray(output, closingBracketIndex + 1, output.length);
				}
			}
		}
		return output;
	}

	private ParseState replaceCharacters(final ParseState state) {
		final Characters content = eventFactory.createCharacters(state
				.getValue());
		// Only a non-whitespace replacement clears the flag; otherwise the original text is kept,
		// and the pending value is still written at the end tag.
		if (!content.isIgnorableWhiteSpace()) {
			state.setEvent(content);
			state.setReplace(false);
		}
		return state;
	}

	private ParseState replaceEndElementCharacters(final ParseState state,
			final XMLEventWriter writer) throws XMLStreamException {
		final Characters content = eventFactory.createCharacters(state
				.getValue());
		writer.add(content);
		state.setReplace(false);
		return state;
	}

	private ParseState processStartElement(final String language,
			final ResourceManager resources, final ParseState state) {
		final StartElement element = (StartElement) state.getEvent();
		Attribute attribute = element.getAttributeByName(RESOURCE_ATTRIBUTE);
		if (attribute != null) {
			state.setValue(resources.getString(attribute.getValue(), language));

			// A null lookup clears the flag, so a replacement left over from an earlier element
			// cannot apply here.
			if (shouldReplace(state.getValue())) {
				state.setReplace(true);
			} else {
				state.setReplace(false);
			}

			// The ids attribute is stripped even when the lookup returns null, and in that case
			// the original text is left alone.
			final List<Attribute> attrList = getResourceAttributes(element);

			state.setEvent(eventFactory.createStartElement(element.getName(),
					attrList.iterator(), element.getNamespaces()));
		}
		return state;
	}

	private boolean shouldReplace(final String value) {
		return value == null ? false : true;
	}

	private List<Attribute> getResourceAttributes(final StartElement element) {
		Attribute attr;
		final Iterator<Attribute> attributes = element.getAttributes();
		final List<Attribute> attrList = new ArrayList<Attribute>();
		while (attributes.hasNext()) {
			attr = attributes.next();
			if (!attr.getName().equals(RESOURCE_ATTRIBUTE)) {
				attrList.add(attr);
			}
		}
		return attrList;
	}

	/**
	 * Holds the current event and the pending resource replacement of a parse run.
	 */
	private static class ParseState {
		private String value = null;
		private boolean isReplace = false;
		private XMLEvent event = null;

		String getValue() {
			return value;
		}

		void setValue(final String value) {
			this.value = value;
		}

		boolean isReplace() {
			return isReplace;
		}

		void setReplace(final boolean isReplace) {
			this.isReplace = isReplace;
		}

		XMLEvent getEvent() {
			return event;
		}

		void setEvent(final XMLEvent event) {
			this.event = event;
		}
	}
}
