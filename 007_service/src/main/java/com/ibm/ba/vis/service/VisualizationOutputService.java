/*
 * Turns an instance spec XML into named output byte arrays. generate parses the instance and loads
 * its definition, taking JSON from the gallery when present, otherwise XML from a warmup folder or
 * the gallery. It then gets an adapter for that definition and format, feeds it data, properties,
 * formatter and locale, and has it produce output. Interactive output also gains a manifest.xml.
 * The font flag is instance state, so on the shared instance it applies to every later call.
 */
package com.ibm.ba.vis.service;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.ibm.ba.vis.adapter.Adapter;
import com.ibm.ba.vis.service.adapter.AdapterManager;
import com.ibm.ba.vis.service.adapter.DefaultAdapterManager;
import com.ibm.ba.vis.service.definition.Definition;
import com.ibm.ba.vis.service.definition.DefinitionFactory;
import com.ibm.ba.vis.service.definition.VisDefinitionFactory;
import com.ibm.ba.vis.service.gallery.Gallery;
import com.ibm.ba.vis.service.instance.Instance;
import com.ibm.ba.vis.service.instance.InstanceFactory;
import com.ibm.ba.vis.service.instance.VisInstanceFactory;
import com.ibm.json.java.JSONObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.Charsets;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

class VisualizationOutputService {

	/**
	 * Bundle ids containing this marker are read from the local configuration folder instead of
	 * the gallery.
	 */
	private static final String WARMUP = "warmup/";
	private static final Logger logger = LoggerFactory.getLogger(VisualizationOutputService.class);

	private final InstanceFactory instanceFactory;
	private final DefinitionFactory definitionFactory;
	private final AdapterManager adapterManager;
	private boolean forceAndaleFont = false;

	public VisualizationOutputService() {
		this(new VisInstanceFactory(), new VisDefinitionFactory(), new DefaultAdapterManager());
	}

	VisualizationOutputService(InstanceFactory instanceFactory, DefinitionFactory definitionFactory,
			AdapterManager adapterManager) {
		this.instanceFactory = instanceFactory;
		this.definitionFactory = definitionFactory;
		this.adapterManager = adapterManager;

	}

	public Map<String, byte[]> generate(Gallery gallery, String instanceSpecXml, String format,
			Map<String, String> headers) throws VisualizationException {

		validateInput(instanceSpecXml, format);

		// Every chartInstance.3/ path becomes chartInstance.3_1/ before parsing. For example,
		// "a/chartInstance.3/x" becomes "a/chartInstance.3_1/x".
		instanceSpecXml = instanceSpecXml.replace("chartInstance.3/", "chartInstance.3_1/");

		try {
			// A random session id is put in the MDC so this call's log lines can be grouped. The
			// finally block removes it so the thread does not carry it into later work.
			MDC.put("session", UUID.randomUUID().toString());

			// start stays -1 when info logging is off; the elapsed time is only computed under
			// that same condition.
			long start = -1;
			if (logger.isInfoEnabled()) {
				logger.info("Requested format: " + format);
				logger.info("Instance xml: " + instanceSpecXml);
				start = System.currentTimeMillis();
			}
			Instance visInstance = instanceFactory.getInstance(instanceSpecXml);
			String bundleId = visInstance.getBundleId();
			ZipInputStream implementation = null;
			Definition definition = null;
			// A JSON definition from the gallery wins; an XML definition stream is read only when
			// this returns null.
			JSONObject definitionJSON = gallery.getDefinitionJSON(bundleId);
			if (definitionJSON != null) {
				definition = this.definitionFactory.getDefinition(definitionJSON);
			} else {
				InputStream definitionIS;
				if (bundleId.contains(WARMUP)) { // 1) warmup bundles are read from the configuration folder
					File definitionFile = resolveWarmupFile(bundleId, "definition.xml");
					definitionIS = new BufferedInputStream(new FileInputStream(definitionFile));
				} else {
					definitionIS = gallery.getDefinition(bundleId);
				}
				definition = this.definitionFactory.getDefinition(definitionIS);
			}

			// 2) get the adapter from the adapter manager
			Adapter adapter = adapterManager.getAdapter(definition, format);
			adapter.setBundleName(bundleId);
			// 3) get the implementation, except for RAVE2 and VIDA adapters
			if (!"com.ibm.norbevia.adapters.rave2.RAVEChartAdapter".equals(definition.getAdapterId())
					&& !"com.ibm.norbevia.adapters.vida.VIDAChartAdapter".equals(definition.getAdapterId())) {
				// For the two adapter ids excluded above, implementation stays null and is passed
				// as null to the stream-based generate.
				if (bundleId.contains(WARMUP)) {
					File impl = resolveWarmupFile(bundleId, "implementation.zip");
					implementation = new ZipInputStream(new FileInputStream(impl));
				} else {
					implementation = gallery.getImplementation(bundleId);
				}
			}
			// 4) fill adapter with instance data, properties, instance
			// locale, formatter
			adapter.setData(visInstance.getData(), definition.getOptionalOverride());

			// Only a true flag is forwarded, so otherwise the adapter keeps its own setting.
			if (this.forceAndaleFont) {
				adapter.setForceAndaleFont(true);
			}
			// The definition decides whether the instance's formatter is passed on at all.
			if (definition.supportsDataFormatting()) {
				adapter.setFormatter(visInstance.getFormatter());
			}
			adapter.setProperties(visInstance.getProperties());
			adapter.setLocale(visInstance.getInstanceLocale());


			Map<String, byte[]> output = null;
			// Mirrors the loading choice above: a JSON definition uses the gallery folder and
			// headers, and an XML one uses the implementation stream.
			if (definitionJSON != null) {
				output = adapter.generate(definitionJSON, gallery.getFolder(), format, headers);
			} else {
				output = adapter.generate(implementation, format);
			}
			if ("interactive".equalsIgnoreCase(format)) {
				// The manifest reads the output keys before manifest.xml is put, so it lists the
				// adapter's files but not itself. This requires the returned map to be mutable.
				createManifest(output, definition);
			}

			if (logger.isInfoEnabled()) {
				long end = System.currentTimeMillis();
				logger.info("Output generated in " + (end - start) + " ms");
				logger.info("Generated output " + output.keySet().toString());
			}
			return output;
		} catch (Throwable t) {
			String msg = Messages.getString("visoutputServiceError");
			logger.error(msg, t);
			throw new VisualizationException(msg, t);
		} finally {
			MDC.remove("session");
		}
	}

	/**
	 * Blank means null, empty or whitespace only. This check runs before the try, so its exception
	 * reaches the caller unwrapped and without a session id.
	 */
	private void validateInput(String instanceSpecXml, String format) {
		if (StringUtils.isBlank(instanceSpecXml) || StringUtils.isBlank(format)) {
			String msg = Messages.getString("invalidInputToVisoutputService");
			logger.error("Requested format: " + format);
			logger.error("Instance xml: " + instanceSpecXml);
			logger.error(msg);
			throw new VisualizationException(msg);
		}
	}

	/**
	 * Takes the characters after the marker's length as the folder name. For example, "warmup/pie"
	 * with "definition.xml" resolves to warmup/cgs/pie/definition.xml. Both paths are canonical,
	 * so a name such as "warmup/../x" that leaves the base folder is rejected.
	 */
	private static File resolveWarmupFile(String bundleId, String fileName) throws IOException {
		File base = new File(CCLConfigurationFactory.getInstance().resolveEffectivePath(
				"../configuration/warmup/cgs")).getCanonicalFile();
		String folder = CCLConfigurationFactory.getInstance().resolveEffectivePath(
				"../configuration/warmup/cgs/" + bundleId.substring(WARMUP.length()));
		File file = new File(folder + "/" + fileName).getCanonicalFile();
		if (!file.toPath().startsWith(base.toPath())) {
			throw new VisualizationException("Invalid warmup bundle: " + bundleId);
		}
		return file;
	}

	private void createManifest(Map<String, byte[]> output, Definition definition) {
		Manifest manifest = new Manifest(output.keySet(), definition.getAdapterId(), definition.getName());
		output.put("manifest.xml", manifest.asXML().getBytes(Charsets.UTF_8));
	}

	public void setForceAndaleFont(boolean forceAndaleFont) {
		this.forceAndaleFont = forceAndaleFont;
	}
}
