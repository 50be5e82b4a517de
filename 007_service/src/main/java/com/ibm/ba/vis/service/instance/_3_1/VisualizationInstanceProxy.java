/*
 * Adapts a 3.1 chart-instance object to the Instance interface by reading it on demand, with
 * nothing cached. getData and getFormatter both walk the data set list. getData wraps each data
 * set under its name. getFormatter gathers the value fields of every data set into one map for a
 * DataSetFormatter. getProperties flattens the typed property list into a name-to-value map.
 * getFormatter also calls getIntegerProperty and getInstanceLocale, so the formatter follows the
 * instance's rounding setting and locale. Each call builds fresh maps, so callers may change a
 * returned map without touching the instance.
 */
package com.ibm.ba.vis.service.instance._3_1;

import com.ibm.ba.vis.adapter.DataSet;
import com.ibm.ba.vis.adapter.Formatter;
import com.ibm.ba.vis.adapter.property.Color;
import com.ibm.ba.vis.adapter.property.Font;
import com.ibm.ba.vis.service.instance.DataSetFormatter;
import com.ibm.ba.vis.service.instance.Instance;
import com.ibm.ba.vis.service.instance.InstanceValueField;
import com.ibm.icu.impl.LocaleUtility;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.RGBA;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance.DataSetInstances;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance.DataSetInstances.DataSetInstance;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance.PropertyValues;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance.PropertyValues.BooleanValue;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance.PropertyValues.ColorPaletteValue;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance.PropertyValues.ColorValue;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance.PropertyValues.DecimalValue;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance.PropertyValues.EnumValue;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance.PropertyValues.FontValue;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance.PropertyValues.IntegerValue;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance.PropertyValues.LengthValue;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance.PropertyValues.StringValue;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VisualizationInstanceProxy implements Instance {

    /**
     * The wrapped instance; every getter reads it live, so changes to it show up on the next call.
     */
    private final VisualizationInstance instance;

    public VisualizationInstanceProxy(VisualizationInstance instance) {
        this.instance = instance;
    }

    @Override
    public String getBundleId() {
        return instance.getType();
    }

    /**
     * Keys are data set names; two data sets with the same name leave only the later one. A
     * missing data set list yields an empty map, not null.
     */
    @Override
    public Map<String, DataSet> getData() {
        Map<String, DataSet> data = new HashMap<>();
        DataSetInstances dataSets = instance.getDataSetInstances();
        if (dataSets != null) {
            List<DataSetInstance> dataSetInstances = dataSets.getDataSetInstance();
            for (DataSetInstance dataSetInstance : dataSetInstances) {
                DataSet dataSetInstanceProxy = new DataSetInstanceProxy(dataSetInstance);
                data.put(dataSetInstance.getName(), dataSetInstanceProxy);
            }
        }
        return data;
    }

    /**
     * Returns the first IntegerValue whose name matches, or null when none matches or the instance
     * has no property values; properties of other types with the same name are passed over.
     */
    private IntegerValue getIntegerProperty(String name) {
        IntegerValue result = null;
        PropertyValues values = instance.getPropertyValues();
        if (values != null) {
            List<Object> propList = values.getStringValueOrIntegerValueOrDecimalValue();
            for (Object property : propList) {
                if (property instanceof IntegerValue) {
                    IntegerValue value = (IntegerValue)property;
                    if (value.getName().equals(name)) {
                        result = value;
                        break;
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Keys are property names, and a later entry with the same name overwrites an earlier one.
     * Entries of types not tested below are dropped. Booleans stay Boolean, decimal and integer
     * values become strings, colors and fonts become adapter objects, and the rest pass through as
     * read.
     */
    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> properties = new HashMap<>();
        PropertyValues values = instance.getPropertyValues();
        if (values != null) {
            List<Object> propList = values.getStringValueOrIntegerValueOrDecimalValue();
            for (Object property : propList) {
                if (property instanceof BooleanValue) {
                    BooleanValue value = (BooleanValue)property;
                    properties.put(value.getName(), value.isValue());
                }
                else if (property instanceof DecimalValue) {
                    DecimalValue value = (DecimalValue)property;
                    // String concatenation turns the number into its text form, e.g. 12 becomes
                    // "12", so callers get text rather than a number; integers below are handled
                    // the same way.
                    properties.put(value.getName(), "" + value.getValue());
                }
                else if (property instanceof StringValue) {
                    StringValue value = (StringValue)property;
                    properties.put(value.getName(), value.getValue());
                }
                else if (property instanceof IntegerValue) {
                    IntegerValue value = (IntegerValue)property;
                    properties.put(value.getName(), "" + value.getValue());
                }
                else if (property instanceof EnumValue) {
                    EnumValue value = (EnumValue)property;
                    properties.put(value.getName(), value.getValue());
                }
                else if (property instanceof ColorValue) {
                    ColorValue value = (ColorValue)property;
                    RGBA rgb = value.getRGBA();
                    // Alpha comes from a numeric field and is converted to double; red, green and
                    // blue are passed as read.
                    Color color = new ColorProperty(rgb.getR(), rgb.getG(), rgb.getB(), rgb.getA().doubleValue());
                    properties.put(value.getName(), color);
                }
                else if (property instanceof FontValue) {
                    FontValue value = (FontValue)property;
                    Font font = new FontProperty(value.getFamily(), value.getWeight(), value.getStyle(), value.getSize());
                    properties.put(value.getName(), font);
                }
                else if (property instanceof LengthValue) {
                    LengthValue value = (LengthValue) property;
                    // A border width in ex units, e.g. "2ex", is left out entirely, so the key is
                    // absent rather than set; other lengths, and ex values of other properties,
                    // are kept.
                    boolean isNotSupported = value.getName().equals("area.borderWidth") && value.getValue().endsWith("ex");
                    if (!isNotSupported) {
                        properties.put(value.getName(), value.getValue());
                    }
                }
                else if (property instanceof ColorPaletteValue) {
                    ColorPaletteValue palette = (ColorPaletteValue)property;
                    properties.put(palette.getName(), palette.getValue());
                }
            }
        }
        
        return properties;
    }

    /**
     * Value fields from all data sets share one map keyed by field name, so equal names across
     * data sets keep the last one read; category fields are ignored. The instance-level data
     * format, this field map and the instance locale build the formatter.
     */
    @Override
    public Formatter getFormatter() {
        Map<String, InstanceValueField> fields = new HashMap<>();
        DataSetInstances dataSets = instance.getDataSetInstances();
        if (dataSets != null) {
            List<DataSetInstance> dataSetInstances = dataSets.getDataSetInstance();
            for (DataSetInstance dataSetInstance : dataSetInstances) {
            	DataSetFields dataSetFields = dataSetInstance.getDataSetFields();
            	if (dataSetFields != null) {
            		List<Object> oList = dataSetFields.getCategoryFieldOrValueField();
            		for (Object o : oList) {
	                    if (o instanceof ValueField) {
	                    	ValueField field = (ValueField)o;
	                    	InstanceValueField fieldProxy = new VisualizationInstanceValueFieldProxy(field);
	                    	fields.put(field.getName(), fieldProxy);
	                    }
            		}
            	}
            }
        }
        VisualizationInstanceDataFormatProxy formatProxy = new VisualizationInstanceDataFormatProxy(this.instance.getDataFormat());
        DataSetFormatter result = new DataSetFormatter(formatProxy, fields, getInstanceLocale());
        
        // The rounding property is optional; without it the formatter keeps its own rounding. Its
        // integer is mapped to an ICU rounding mode by DataSetFormatter.
        IntegerValue roundingMode = getIntegerProperty("roundingMode");
        if (roundingMode != null) {
            result.setNumericRounding(DataSetFormatter.convertToICURounding(roundingMode.getValue().intValue()));
        }
        
        return result;
    }

    /**
     * An unset or empty locale falls back to the JVM default. A name with an underscore after its
     * first character, e.g. "de_CH", is parsed as an ICU locale name; anything else, e.g. "de-CH"
     * or "fr", is read as a BCP 47 language tag.
     */
    @Override
    public Locale getInstanceLocale() {
        String localeValue = this.instance.getLocale();
        if (localeValue == null || localeValue.length() <= 0) {
            return Locale.getDefault();
        }
        if (localeValue.indexOf('_') > 0) {
            return LocaleUtility.getLocaleFromName(localeValue);
        } else {
            return Locale.forLanguageTag(localeValue);
        }
    }
    
}
