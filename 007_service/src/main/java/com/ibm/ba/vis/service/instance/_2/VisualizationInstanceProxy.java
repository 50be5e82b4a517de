/*
 * Adapts a stored visualization instance into the Instance interface. Data sets become a
 * name-keyed map of DataSetInstanceProxy objects, and typed property values become a name-keyed
 * map of strings and property objects. Value fields and the instance-wide data format are gathered
 * into a DataSetFormatter. Each accessor rebuilds its result from the wrapped instance on every
 * call, so nothing is cached and no call order is required; the instance locale feeds the
 * formatter and falls back to the JVM default.
 */
package com.ibm.ba.vis.service.instance._2;

import com.ibm.ba.vis.adapter.DataSet;
import com.ibm.ba.vis.adapter.Formatter;
import com.ibm.ba.vis.adapter.property.Color;
import com.ibm.ba.vis.adapter.property.Font;
import com.ibm.ba.vis.service.instance.DataSetFormatter;
import com.ibm.ba.vis.service.instance.Instance;
import com.ibm.ba.vis.service.instance.InstanceValueField;
import com.ibm.icu.impl.LocaleUtility;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.DataSetInstances;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.DataSetInstances.DataSetInstance;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.PropertyValues;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.PropertyValues.BooleanValue;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.PropertyValues.ColorPaletteValue;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.PropertyValues.ColorValue;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.PropertyValues.ColorValue.RGBA;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.PropertyValues.DecimalValue;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.PropertyValues.EnumValue;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.PropertyValues.FontValue;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.PropertyValues.IntegerValue;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.PropertyValues.LengthValue;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.PropertyValues.StringValue;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class is an implementation of the Instance interface and provides access
 * to the data and properties stored in the VisualizationInstance object
 */
public class VisualizationInstanceProxy implements Instance {
	/**
	 * The wrapped instance must be non-null, because every accessor dereferences it.
	 */
	private final VisualizationInstance instance;

	public VisualizationInstanceProxy(VisualizationInstance instance) {
		this.instance = instance;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.Instance#getBundleId()
	 */
	@Override
	public String getBundleId() {
		// The bundle id is the instance's type value, returned unchanged.
		return instance.getType();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.Instance#getData()
	 * This method collects the data and returns it in a Map
	 */
	@Override
	public Map<String, DataSet> getData() {
		// A new HashMap is built on each call, so callers may modify it without affecting the
		// wrapped instance.
		Map<String, DataSet> data = new HashMap<String, DataSet>();
		
		DataSetInstances dataSets = instance.getDataSetInstances();
		if (dataSets != null) {
			List<DataSetInstance> dataSetInstances = dataSets.getDataSetInstance();
			for (DataSetInstance dataSetInstance : dataSetInstances) {
				DataSet dataSetInstanceProxy = new DataSetInstanceProxy(dataSetInstance);
				// The map is keyed by data set name, so if two data sets share a name the later
				// one in list order replaces the earlier.
				data.put(dataSetInstance.getName(), dataSetInstanceProxy);
			}
		}
		return data;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.Instance#getProperties()
	 * This method collects the properties and returns them in a map
	 */
	@Override
	public Map<String, Object> getProperties() {

		Map<String, Object> properties = new HashMap<String, Object>();

		PropertyValues values = instance.getPropertyValues();
		if (values != null) {
			// Each entry is tested against the known value types in turn, and an entry that
			// matches none of them is skipped without error.
			List<Object> propList = values.getStringValueOrIntegerValueOrDecimalValue();
			for (Object property : propList) {
				if (property instanceof BooleanValue) {
					BooleanValue value = (BooleanValue) property;
					// Booleans, decimals and integers are stored as their string form, so an
					// integer 12 becomes "12". Strings, enums and lengths keep the getter's value,
					// while colors and fonts become property objects. When names are duplicated,
					// the last entry wins.
					properties.put(value.getName(), "" + value.isValue());
				}
				else if (property instanceof DecimalValue) {
					DecimalValue value = (DecimalValue) property;
					properties.put(value.getName(), "" + value.getValue());
				}
				else if (property instanceof StringValue) {
					StringValue value = (StringValue) property;
					properties.put(value.getName(), value.getValue());
				}
				else if (property instanceof IntegerValue) {
					IntegerValue value = (IntegerValue) property;
					properties.put(value.getName(), "" + value.getValue());
				}
				else if (property instanceof EnumValue) {
					EnumValue value = (EnumValue) property;
					properties.put(value.getName(), value.getValue());
				}
				else if (property instanceof ColorValue) {
					ColorValue value = (ColorValue) property;
					RGBA rgb = value.getRGBA();
					// Red, green and blue pass through as read, and alpha is converted to a double
					// for ColorProperty.
					Color color = new ColorProperty(rgb.getR(), rgb.getG(), rgb
							.getB(), rgb.getA().doubleValue());
					properties.put(value.getName(), color);
				}
				else if (property instanceof FontValue) {
					FontValue value = (FontValue) property;
					// The arguments follow FontProperty's constructor order (family, weight,
					// style, size), and null parts become empty strings there.
					Font font = new FontProperty(value.getFamily(),
							value.getWeight(), value.getStyle(), value.getSize());
					properties.put(value.getName(), font);
				}
				else if (property instanceof LengthValue) {
					LengthValue value = (LengthValue) property;
					properties.put(value.getName(), value.getValue());
				}
				else if (property instanceof ColorPaletteValue) {
					// color palette values are not added to the properties
				}
			}
		}
		return properties;
	}

	
	@Override
	public Formatter getFormatter() {
		// Collects value fields from every data set into one map keyed by field name. Category
		// fields are ignored, and a later field with the same name replaces an earlier one, even
		// across data sets.
		Map<String, InstanceValueField> fields = new HashMap<String, InstanceValueField>();
		
		DataSetInstances dataSets = instance.getDataSetInstances();
		if( dataSets!=null) {
			List<DataSetInstance> dataSetInstances = dataSets.getDataSetInstance();
			for (DataSetInstance dataSetInstance : dataSetInstances) {
				com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields dataSetFields = dataSetInstance.getDataSetFields();
				if( dataSetFields != null ) {
					List<Object> oList = dataSetFields.getCategoryFieldOrValueField();
					for( Object o : oList ) {
						if( o instanceof ValueField ) {
							ValueField field = (ValueField)o;
							InstanceValueField fieldProxy = new VisualizationInstanceValueFieldProxy(field);
							fields.put(field.getName(), fieldProxy);
						}
					}
				}
			}
		}
		
		// The instance-wide data format may be null, and in that case the proxy answers null for
		// each sub-format rather than throwing.
		VisualizationInstanceDataFormatProxy formatProxy = new VisualizationInstanceDataFormatProxy(instance.getDataFormat());
		
		// The formatter receives the instance-wide format, the per-field formats and the instance
		// locale computed by getInstanceLocale.
		return new DataSetFormatter( formatProxy, fields, getInstanceLocale() );
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.Instance#getInstanceLocale()
	 */
	@Override
	public Locale getInstanceLocale() {
		String localeValue = instance.getLocale();
		// Null and the empty string both fall back to the JVM default locale, and any other name
		// is handed to ICU's LocaleUtility to build the Locale.
		if( localeValue != null && localeValue.length()>0 ) {
			return LocaleUtility.getLocaleFromName(localeValue);
		}
		return Locale.getDefault();
	}

}
