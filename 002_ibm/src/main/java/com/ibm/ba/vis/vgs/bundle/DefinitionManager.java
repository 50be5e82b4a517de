/*
 * validate reads a file system bundle's definition into memory once, finds its version from the
 * root element's namespace and checks it with that version's schema. Failures become
 * invalidBundleDefinition. The upgradeAndTranslate methods first upgrade a definition to the
 * requested version, then let the parser fill in texts for the language from the bundle's
 * resources.
 */
package com.ibm.ba.vis.vgs.bundle;

import com.ibm.ba.vis.schema.definition.DefinitionUpgrader;
import com.ibm.ba.vis.schema.definition.DefinitionValidatorFactory;
import com.ibm.ba.vis.vgs.error.ErrorMessage;
import com.ibm.ba.vis.vgs.error.GalleryAPIErrorCode;
import com.ibm.ba.vis.vgs.error.GalleryServiceException;
import com.ibm.ba.vis.vgs.gallery.fs.FileSystemVisBundle;
import com.ibm.ba.vis.vgs.parser.DefinitionParser;
import com.ibm.ba.vis.vgs.resources.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Validator;

import org.apache.commons.io.IOUtils;
import org.xml.sax.SAXException;

/**
 * Checks bundle definitions against their version's schema, and hands them out in a requested
 * version with their texts in a language.
 */
public class DefinitionManager {

	private final DefinitionParser parser;
	private final DefinitionValidatorFactory validatorFactory;
	private final DefinitionUpgrader upgrader;

	public DefinitionManager(DefinitionParser parser, DefinitionValidatorFactory validatorFactory, DefinitionUpgrader upgrader) {
		this.parser = parser;
		this.validatorFactory = validatorFactory;
		this.upgrader = upgrader;
	}

	/**
	 * A file system bundle's definition.xml must be a definition of a known version that its
	 * schema accepts; otherwise invalidBundleDefinition is thrown. Other bundles build their
	 * definitions themselves.
	 */
	public void validate(VisBundle bundle) throws IOException {
		if (!(bundle instanceof FileSystemVisBundle)) {
			return;
		}
		byte[] definition;
		// The definition is read fully into bytes because it is parsed twice, once for its root
		// namespace and once for schema validation.
		InputStream stream = ((FileSystemVisBundle) bundle).getDefinitionStream();
		try {
			definition = IOUtils.toByteArray(stream);
		} finally {
			// The stream is closed even when reading fails; an IOException from reading propagates
			// to the caller.
			IOUtils.closeQuietly(stream);
		}
		try {
			// A namespace that maps to no version getValidator knows gives a null validator, which
			// is reported as the same error as a schema failure.
			Validator validator = validatorFactory.getValidator(DefinitionUpgrader.getVersion(rootNamespace(definition)));
			if (validator == null) {
				throw new GalleryServiceException(GalleryAPIErrorCode.invalidBundleDefinition);
			}
			validator.validate(new StreamSource(new ByteArrayInputStream(definition)));
		} catch (SAXException | XMLStreamException e) {
			ErrorMessage message = new ErrorMessage(GalleryAPIErrorCode.invalidBundleDefinition);
			throw new GalleryServiceException(message, e);
		}
	}

	/**
	 * Upgrading runs before parsing, so the parser only ever sees definitions in the requested
	 * version.
	 */
	public InputStream upgradeAndTranslate(InputStream definition, String version, String language, ResourceManager resources) throws IOException {
		return parser.parse(upgrader.upgrade(definition, version), language, resources);
	}

	/**
	 * As upgradeAndTranslate, only the part under the first element named element.
	 */
	public InputStream upgradeAndTranslate(InputStream definition, String version, String language, ResourceManager resources, String element) throws IOException {
		return parser.parse(upgrader.upgrade(definition, version), language, resources, element);
	}

	/**
	 * With DTD support off, no document type definition is processed while finding the namespace.
	 * nextTag skips whitespace, comments and processing instructions up to the root element. A
	 * root without a namespace gives null.
	 */
	private static String rootNamespace(byte[] definition) throws XMLStreamException {
		XMLInputFactory factory = XMLInputFactory.newFactory();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		XMLStreamReader reader = factory.createXMLStreamReader(new ByteArrayInputStream(definition));
		reader.nextTag();
		return reader.getNamespaceURI();
	}
}
