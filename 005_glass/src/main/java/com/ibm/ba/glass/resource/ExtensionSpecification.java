/*
 * Holds an ordered list of extension JSON objects, each tied to a perspective name, and merges
 * further specifications into it. merge walks each incoming extension. One whose perspective is
 * new is copied in through a whitelist of keys, while one whose perspective is already stored is
 * combined with the stored one through a set of parsers. The incoming features are then added to,
 * or replace by id, the stored extension's features, with tool item icon paths rewritten under the
 * source spec's name. numOfExtensions mirrors the array length and bounds every index lookup, so
 * it must grow with each append.
 */
package com.ibm.ba.glass.resource;

import com.ibm.ba.glass.parser.Parser;
import com.ibm.ba.glass.parser.Parsers;
import com.ibm.ba.glass.parser.RequireJSParser;
import com.ibm.ba.glass.parser.ScriptParser;
import com.ibm.ba.glass.parser.ServicesParser;
import com.ibm.ba.glass.parser.StyleParser;
import com.ibm.ba.glass.utils.JsonObjectUtils;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtensionSpecification implements Specification {

	public static final String PROPERTY_CAPABILITIES = "capabilities";
	public static final String PROPERTY_CONTENT = "content";
	public static final String PROPERTY_EXTENSIONS = "extensions";
	public static final String PROPERTY_FEATURES = "features";
	public static final String PROPERTY_PERSPECTIVE = "perspective";
	public static final String PROPERTY_INHERITS = "inherits";
	public static final String PROPERTY_TYPE = "type";
	public static final String PROPERTY_LENSABLE = "lensable";
	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_SCHEMA_VERSION = "schemaVersion";
	public static final String PROPERTY_ID = "id";
	public static final String PROPERTY_TOOL_ITEMS = "toolItems";
	public static final String PROPERTY_ICON = "icon";
	public static final String PROPERTY_LABEL = "label";
	public static final String PROPERTY_EXCLUDE_COMMON = "excludeCommon";
	public static final String PROPERTY_SERVICES = "services";
	public static final String PROPERTY_CONFIG = "config";

	/**
	 * Prefix for rewritten icon paths, for example "v1/ext" where the separator is "/".
	 */
	public static final String ICONS_PATH_PREFIX = "v1" + File.separator + "ext";

	/**
	 * Required keys are copied into a new extension even when absent, so they appear with a null
	 * value; optional keys are copied only when present.
	 */
	private static final List<String> whiteListedRequiredProperties = Arrays.asList(new String[] { PROPERTY_PERSPECTIVE, PROPERTY_LABEL, PROPERTY_NAME });
	private static final List<String> whiteListedOptionalProperties = Arrays.asList(new String[] { PROPERTY_SERVICES, PROPERTY_INHERITS, PROPERTY_TYPE, PROPERTY_EXCLUDE_COMMON, PROPERTY_CONFIG });

	private static final String SUPPORTED_ICON_TYPES = ".+?(\\.svg|\\.jpg|\\.jpeg|\\.png)";
	private static final int NOT_FOUND = -1;

	/**
	 * Cached count of entries in extensions; getExtension and getPerspectiveIndex bound their
	 * lookups by it, so every append must bump it.
	 */
	private int numOfExtensions = -1;
	private JsonArray extensions = new JsonArray();
	private String name = null;

	private static final Logger LOGGER = LoggerFactory.getLogger(ExtensionSpecification.class);

	public ExtensionSpecification() {
		numOfExtensions = extensions.size();
	}

	/**
	 * An explicit name wins over the spec's own "name" value; with a null argument the spec's
	 * value is used, which may itself be null.
	 */
	public ExtensionSpecification(JsonObject specification, String name) {
		extensions.addAll((JsonArray) specification.get(PROPERTY_EXTENSIONS));

		String nameInSpec = specification.getString(PROPERTY_NAME);
		this.name = name == null ? nameInSpec : name;
		numOfExtensions = extensions.size();
	}

	public int getSize() {
		return numOfExtensions;
	}

	@Override
	public JsonObject getJsonSpec() {
		JsonObject obj = new JsonObject();
		obj.put(PROPERTY_EXTENSIONS, extensions);
		return obj;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Indexes at or past the cached count log an error and yield null rather than throwing.
	 */
	public JsonObject getExtension(int index) {
		if (index >= numOfExtensions) {
			LOGGER.error("Extensions index out of bounds");
			return null;
		}
		return extensions.getObject(index);
	}

	/**
	 * Returns a new, unattached empty array when the extension or its "features" key is missing,
	 * so adding to that result changes nothing stored.
	 */
	public JsonArray getFeatures(int extensionIndex) {
		JsonObject ext = getExtension(extensionIndex);
		if (ext != null && ext.containsKey(PROPERTY_FEATURES)) {
			return (JsonArray) ext.get(PROPERTY_FEATURES);
		}
		return new JsonArray();
	}

	public String getPerspective(int extensionIndex) {
		JsonObject ext = getExtension(extensionIndex);
		if (ext == null)
			return null;
		return ext.getString(PROPERTY_PERSPECTIVE);
	}

	/**
	 * Returns true when an existing perspective was updated or any feature was added or replaced;
	 * appending a new extension alone does not set it.
	 */
	public boolean merge(ExtensionSpecification srcSpec) {
		boolean modified = false;

		for (int i = 0; i < srcSpec.getSize(); i++) {

			JsonObject rawExtension = srcSpec.getExtension(i);

			// Fills a missing extension name from the source spec; this writes into the source
			// spec's own extension object.
			if (rawExtension.getString(PROPERTY_NAME) == null && srcSpec.getName() != null) {
				rawExtension.set(PROPERTY_NAME, srcSpec.getName());
			}

			// Extensions without a perspective are skipped entirely, features included.
			String perspectiveName = rawExtension.getString(PROPERTY_PERSPECTIVE);
			if (perspectiveName == null) {
				continue;
			}

			if (!isPerspectiveExtended(perspectiveName)) {
				addExtensionForPerspective(rawExtension);
			} else {
				updateExtensionForPerspective(perspectiveName, rawExtension);
				modified = true;
			}

			// Looked up after the add or update so that a freshly appended extension is found at
			// its new index.
			int extIndex = getPerspectiveIndex(perspectiveName);

			for (Object objFeature : srcSpec.getFeatures(i)) {

				JsonObject feature = processFeature(srcSpec.getName(), (JsonObject) objFeature);

				// Features are matched by id within the target extension only; the feature's id
				// must not be null, since existFeature calls equals on it.
				int featureIndex = existFeature(extIndex, feature.getString(PROPERTY_ID));
				if (featureIndex == NOT_FOUND) {
					JsonObject targetExtension = getExtension(extIndex);
					// Needed for stored extensions that came in without a "features" key: without
					// it getFeatures would return a detached array and the add would be lost.
					if (!targetExtension.containsKey(PROPERTY_FEATURES)) {
						targetExtension.put(PROPERTY_FEATURES, new JsonArray());
					}
					getFeatures(extIndex).add(feature);
				} else {
					LOGGER.warn("Overwriting feature " + feature.getString(PROPERTY_ID) + " in " + perspectiveName);
					getFeatures(extIndex).set(featureIndex, feature);
				}
				modified = true;
			}
		}
		return modified;
	}

	private boolean isPerspectiveExtended(String perspectiveName) {
		return getPerspectiveIndex(perspectiveName) != NOT_FOUND;
	}

	private void addExtensionForPerspective(JsonObject rawExtension) {
		JsonObject processedExtension = createProcessedExtensionJsonObject(rawExtension);
		extensions.add(processedExtension);
		this.numOfExtensions = this.numOfExtensions + 1;
	}

	private JsonObject createProcessedExtensionJsonObject(JsonObject rawExtension) {
		JsonObject processedExtension = new JsonObject();
		putDefaultValues(processedExtension);
		putRequiredValues(processedExtension, rawExtension);
		putOptionalValues(processedExtension, rawExtension);
		return processedExtension;
	}

	private void putDefaultValues(JsonObject processedExtension) {
		processedExtension.put(PROPERTY_FEATURES, new JsonArray());
	}

	/**
	 * Example: raw {perspective:"p", label:"L"} gives {features:[], perspective:"p", label:"L",
	 * name:null}.
	 */
	private void putRequiredValues(JsonObject processedExtension, JsonObject rawExtension) {
		for (String key : whiteListedRequiredProperties) {
			processedExtension.put(key, rawExtension.get(key));
		}
	}

	/**
	 * Keys outside both whitelists, such as "features" or "id", are never copied by this step.
	 */
	private void putOptionalValues(JsonObject processedExtension, JsonObject rawExtension) {
		for (String key : whiteListedOptionalProperties) {
			Object value = rawExtension.get(key);
			putIfNotNull(processedExtension, key, value);
		}
	}

	private void putIfNotNull(JsonObject object, String key, Object value) {
		if (value != null)
			object.put(key, value);
	}

	/**
	 * New parser instances are built on each call; the stored extension is read before the
	 * incoming one, then the parsers' output is written back into the stored one.
	 */
	private void updateExtensionForPerspective(String perspectiveName, JsonObject rawExtension) {
		List<Parser> listOfParsers = Arrays.asList(new Parser[] { new ServicesParser(), new RequireJSParser(), new StyleParser(), new ScriptParser() });
		Parsers parsers = new Parsers(listOfParsers);

		JsonObject extension = getPerspectiveExtension(perspectiveName);

		// Both JsonObjects are converted to the JSONObject type the parsers read.
		readData(parsers, extension);
		readData(parsers, rawExtension);
		writeData(parsers, extension);
	}

	private void readData(Parsers parsers, JsonObject extension) {
		JSONObject processedExtension = JsonObjectUtils.convertToJSONObject(extension);
		parsers.readAll(processedExtension);
	}

	/**
	 * Only keys the parsers return are overwritten; other keys of the stored extension stay as
	 * they were.
	 */
	private void writeData(Parsers parsers, JsonObject extension) {
		JSONObject processedData = parsers.writeAll();
		for (Object key : processedData.keySet()) {
			extension.put((String) key, processedData.get(key));
		}
	}

	private JsonObject getPerspectiveExtension(String perspectiveName) {
		int indexOfExtension = getPerspectiveIndex(perspectiveName);
		return getExtension(indexOfExtension);
	}

	/**
	 * Linear scan returning the first match; perspectiveName must be non-null.
	 */
	protected int getPerspectiveIndex(String perspectiveName) {
		for (int i = 0; i < getSize(); i++) {
			if (perspectiveName.equals(getPerspective(i))) {
				return i;
			}
		}
		return NOT_FOUND;
	}

	/**
	 * Mutates the given feature in place and returns the same object.
	 */
	protected JsonObject processFeature(String specName, JsonObject feature) {
		if (feature.containsKey(PROPERTY_TOOL_ITEMS)) {
			for (Object objToolItem : (JsonArray) feature.get(PROPERTY_TOOL_ITEMS)) {

				JsonObject toolItem = (JsonObject) objToolItem;
				String icon = toolItem.getString(PROPERTY_ICON);

				// Example: specName "demo" and icon "img/run.svg" become "v1/ext/demo/img/run.svg"
				// where the separator is "/".
				if (shouldPrependIconsPath(icon)) {
					toolItem.put(PROPERTY_ICON, prependIconsPath(specName, icon));
				}
			}
		}
		return feature;
	}

	private boolean shouldPrependIconsPath(String icon) {
		// Pattern.matches needs the whole string to match, case-sensitively, so "run.SVG" or
		// "run.gif" stay as they are; the prefix check keeps an already rewritten icon from being
		// prefixed twice.
		return icon != null && Pattern.matches(ExtensionSpecification.SUPPORTED_ICON_TYPES, icon) && !icon.startsWith(ICONS_PATH_PREFIX);
	}

	/**
	 * The built path always starts with ICONS_PATH_PREFIX, so a value this method returns is never
	 * rewritten again.
	 */
	protected String prependIconsPath(String specName, String value) {
		StringBuilder sb = new StringBuilder();
		sb.append(ICONS_PATH_PREFIX).append("/").append(specName).append("/").append(value);
		return sb.toString();
	}

	/**
	 * Returns the first index whose feature id equals id, or NOT_FOUND.
	 */
	protected int existFeature(int extIndex, String id) {
		JsonArray features = getFeatures(extIndex);
		for (int i = 0; i < features.size(); i++) {
			if (id.equals(features.getObject(i).getString(PROPERTY_ID))) {
				return i;
			}
		}
		return NOT_FOUND;
	}

}
