/*
 * Packages a definition and its implementation archive unchanged for interactive output. The data,
 * properties, formatter, font, bundle and locale setters ignore their input. The stream-based
 * generate copies every zip entry into the output map under its entry name, then adds the
 * definition's XML.
 */
package com.ibm.ba.vis.service.adapter;

import com.ibm.ba.vis.adapter.Adapter;
import com.ibm.ba.vis.adapter.AdapterException;
import com.ibm.ba.vis.adapter.DataSet;
import com.ibm.ba.vis.adapter.Formatter;
import com.ibm.ba.vis.service.Messages;
import com.ibm.ba.vis.service.definition.Definition;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;

public class InteractiveOutputAdapter implements Adapter {

	private final Definition definition;

	InteractiveOutputAdapter(Definition definition) {
		this.definition = definition;
	}

	@Override
	public void setData(Map<String, DataSet> data, Map<String, Boolean> override) {
	}

	@Override
	public void setProperties(Map<String, Object> properties) {
	}

	@Override
	public void setFormatter(Formatter formatter) {
	}

	@Override
	public Map<String, byte[]> generate(ZipInputStream implementation, String format) {
		// Any format other than interactive is refused, ignoring case.
		if (!"interactive".equalsIgnoreCase(format)) {
			throw new AdapterException(Messages.getString("formatNotSupported"));
		}

		Map<String, byte[]> output = new HashMap<>();
		attachImplementation(implementation, output);
		// This is put after the archive entries, so an entry already named definition.xml is
		// replaced.
		output.put("definition.xml", definition.asXML().getBytes(Charsets.UTF_8));
		return output;
	}

	private void attachImplementation(ZipInputStream implementation, Map<String, byte[]> output) {
		try {
			// ZipInputStream signals end of stream at each entry boundary, so toByteArray reads
			// exactly the current entry. Directory entries give empty arrays, and a repeated name
			// keeps the later bytes.
			for (ZipEntry entry = implementation.getNextEntry(); entry != null; entry = implementation.getNextEntry()) {
				String name = entry.getName();
				byte[] file = IOUtils.toByteArray(implementation);
				output.put(name, file);
			}
		} catch (IOException e) {
			throw new AdapterException("Error processing interactive output", e);
		}
	}

	@Override
	public void setForceAndaleFont(boolean forceAndaleFont) {
	}

	@Override
	public void setBundleName(String bundleId) {
	}

	public String getBundleName() {
		return null;
	}

	@Override
	public void setLocale(Locale lc) {
	}

	/**
	 * For a JSON definition this adapter produces no output map and returns null.
	 */
	@Override
	public Map<String, byte[]> generate(JSONObject definition, String baseFolder, String format,
			Map<String, String> headers) {
		return null;
	}

}
