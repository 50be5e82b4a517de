/*
 * A single shared instance compiles each W3C XML Schema file once, caching it by file path, and
 * returns a new Validator on every call. Callers each get their own Validator because a JAXP
 * Validator is not thread-safe, while a compiled Schema may be shared.
 */
package com.ibm.ba.vis.schema.definition;

import com.ibm.ba.vis.vgs.config.VGSConfiguration;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

/**
 * Validators of bundle definitions, one per definition version, against the schema files the
 * gallery's configuration names.
 */
public class DefinitionValidatorFactory {

	private static final DefinitionValidatorFactory INSTANCE = new DefinitionValidatorFactory();

	/**
	 * Keyed by the schema file's path, so two versions naming the same file share one compiled
	 * schema.
	 */
	private final Map<String, Schema> schemas = new ConcurrentHashMap<String, Schema>();

	private DefinitionValidatorFactory() {
	}

	public static DefinitionValidatorFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * A new validator for a definition version ("1", "2", "3", "3_1"); null for another version.
	 */
	public Validator getValidator(String version) throws SAXException {
		File file = getSchemaFile(version);
		if (file == null) {
			return null;
		}
		// Without a lock, two threads can both compile the same file at once; the later put
		// replaces the earlier entry, and either schema works.
		Schema schema = schemas.get(file.getPath());
		if (schema == null) {
			SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			schema = factory.newSchema(file);
			schemas.put(file.getPath(), schema);
		}
		return schema.newValidator();
	}

	/**
	 * Maps a definition version to the schema file the configuration names; any other version,
	 * null included, gives null.
	 */
	private static File getSchemaFile(String version) {
		VGSConfiguration config = VGSConfiguration.getInstance();
		if ("1".equals(version)) { //$NON-NLS-1$
			return config.getChartTypeDefinitionSchema();
		} else if ("2".equals(version)) { //$NON-NLS-1$
			return config.getVisualizationDefinitionSchema();
		} else if ("3".equals(version)) { //$NON-NLS-1$
			return config.getVisualizationDefinitionSchema3();
		} else if ("3_1".equals(version)) { //$NON-NLS-1$
			return config.getVisualizationDefinitionSchema3_1();
		}
		return null;
	}
}
