/*
 * Stand-in for the maker's chart renderers (not served): instead of drawing, it writes what a
 * renderer is handed. Each data set's rows (dataSetData, a JSON array of row arrays, one cell per
 * category field and one per value field or per column of a value field) come out with every
 * number formatted by the given formatter, beside the properties and the locale. "interactive" and
 * "json" give spec.json; "svg" gives chart.svg with one text line per row.
 */
package com.ibm.norbevia.adapters;

import com.ibm.ba.vis.adapter.Adapter;
import com.ibm.ba.vis.adapter.AdapterException;
import com.ibm.ba.vis.adapter.DataSet;
import com.ibm.ba.vis.adapter.DataSetField;
import com.ibm.ba.vis.adapter.Formatter;
import com.ibm.ba.vis.adapter.property.Color;
import com.ibm.ba.vis.adapter.property.Font;
import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipInputStream;

public abstract class StandInChartAdapter implements Adapter
{
	private Map<String, DataSet> dataSets = new HashMap<>();
	private Map<String, Object> properties = new HashMap<>();
	private Formatter formatter;
	private Locale locale = Locale.getDefault();
	private String bundleName;

	@Override
	public void setData(Map<String, DataSet> dataSets, Map<String, Boolean> optionalOverrides) {
		this.dataSets = dataSets;
	}

	@Override
	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	@Override
	public void setFormatter(Formatter formatter) {
		this.formatter = formatter;
	}

	@Override
	public void setForceAndaleFont(boolean forceAndaleFont) {
	}

	@Override
	public void setBundleName(String name) {
		this.bundleName = name;
	}

	@Override
	public String getBundleName() {
		return bundleName;
	}

	@Override
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	@Override
	public Map<String, byte[]> generate(ZipInputStream zip, String format) {
		return render(format);
	}

	@Override
	public Map<String, byte[]> generate(JSONObject definition, String baseFolder, String format, Map<String, String> headers) {
		return render(format);
	}

	private Map<String, byte[]> render(String format) {
		JSONObject spec = new JSONObject();
		spec.put("bundle", bundleName);
		spec.put("locale", locale.toLanguageTag());
		JSONObject props = new JSONObject();
		for (Map.Entry<String, Object> property : new TreeMap<>(properties).entrySet()) {
			props.put(property.getKey(), text(property.getValue()));
		}
		spec.put("properties", props);
		JSONObject data = new JSONObject();
		for (DataSet dataSet : new TreeMap<>(dataSets).values()) {
			data.put(dataSet.getName(), rows(dataSet));
		}
		spec.put("data", data);

		Map<String, byte[]> output = new HashMap<>();
		if ("interactive".equalsIgnoreCase(format) || "json".equalsIgnoreCase(format)) {
			output.put("spec.json", spec.serialize().getBytes(StandardCharsets.UTF_8));
		} else if ("svg".equalsIgnoreCase(format)) {
			output.put("chart.svg", svg(data).getBytes(StandardCharsets.UTF_8));
		} else {
			throw new AdapterException("Format not supported: " + format);
		}
		return output;
	}

	/**
	 * One object per row: field name (and column name) to its formatted cell.
	 */
	private JSONArray rows(DataSet dataSet) {
		JSONArray rows = new JSONArray();
		JSONArray input;
		try {
			String text = dataSet.getDatSetData();
			input = text == null || text.trim().isEmpty() ? new JSONArray() : (JSONArray) JSON.parse(text);
		} catch (IOException | ClassCastException e) {
			throw new AdapterException("Data set " + dataSet.getName() + " is not a JSON array of rows", e);
		}
		List<DataSetField> fields = dataSet.getDataSetFields();
		for (int row = 0; row < input.size(); row++) {
			List<?> cells = (List<?>) input.get(row);
			JSONObject out = new JSONObject();
			int cell = 0;
			for (DataSetField field : fields) {
				if (field.getType() == DataSetField.DataSetFieldType.eIndexed) {
					out.put(field.getName(), text(cells.get(cell++)));
				} else if (field.getColumns() != null && !field.getColumns().isEmpty()) {
					for (int column = 0; column < field.getColumns().size(); column++) {
						Number value = (Number) cells.get(cell++);
						String formatted = formatter == null ? text(value) : formatter.formatNumber(value, row, field.getName(), column);
						out.put(field.getName() + "." + field.getColumns().get(column).getName(), formatted);
					}
				} else {
					Number value = (Number) cells.get(cell++);
					out.put(field.getName(), formatter == null ? text(value) : formatter.formatNumber(value, row, field.getName()));
				}
			}
			rows.add(out);
		}
		return rows;
	}

	private static String text(Object value) {
		if (value instanceof Color) {
			Color c = (Color) value;
			return "rgba(" + c.getR() + "," + c.getG() + "," + c.getB() + "," + c.getA() + ")";
		}
		if (value instanceof Font) {
			Font f = (Font) value;
			return (f.getStyle() + " " + f.getWeight() + " " + f.getSize() + " " + f.getFamily()).trim();
		}
		return String.valueOf(value);
	}

	private String svg(JSONObject data) {
		StringBuilder svg = new StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\">");
		int y = 20;
		for (Object dataSet : data.values()) {
			for (Object row : (JSONArray) dataSet) {
				svg.append("<text x=\"10\" y=\"").append(y).append("\">")
						.append(((JSONObject) row).values().toString().replace("&", "&amp;").replace("<", "&lt;"))
						.append("</text>");
				y += 20;
			}
		}
		return svg.append("</svg>").toString();
	}
}
