/*
 * Wraps a whole chart-instance document behind the Instance interface, turning its data sets,
 * typed property values, data formats and locale into the adapter types the rest of the service
 * uses. Every getter builds its result anew from the wrapped instance on each call, so nothing is
 * cached and repeated calls return distinct maps. getData and getFormatter both walk the data-set
 * list: getData exposes each data set as a DataSetInstanceProxy keyed by name, and getFormatter
 * gathers only value fields into a name-keyed map for a DataSetFormatter. getFormatter takes its
 * locale from getInstanceLocale, so both share the same fallback.
 */
package com.ibm.ba.vis.service.instance._3;

import com.ibm.ba.vis.adapter.DataSet;
import com.ibm.ba.vis.adapter.Formatter;
import com.ibm.ba.vis.adapter.property.Color;
import com.ibm.ba.vis.adapter.property.Font;
import com.ibm.ba.vis.service.instance.DataSetFormatter;
import com.ibm.ba.vis.service.instance.Instance;
import com.ibm.ba.vis.service.instance.InstanceValueField;
import com.ibm.icu.impl.LocaleUtility;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3.RGBA;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3.VisualizationInstance;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VisualizationInstanceProxy implements Instance
{

    private final VisualizationInstance instance;

    public VisualizationInstanceProxy(VisualizationInstance instance)
    {
        this.instance = instance;
    }

    @Override
    public String getBundleId()
    {
        // The bundle id is the instance's type attribute.
        return instance.getType();
    }

    @Override
    public Map<String, DataSet> getData()
    {
        // Keyed by data-set name in a HashMap, so iteration order need not follow the document,
        // and a later data set with the same name replaces an earlier one.
        Map<String, DataSet> data = new HashMap<String, DataSet>();

        VisualizationInstance.DataSetInstances dataSets = instance.getDataSetInstances();

        // Without a data-set element the result is an empty map, not null.
        if ( dataSets != null )
        {
            List<VisualizationInstance.DataSetInstances.DataSetInstance> dataSetInstances = dataSets.getDataSetInstance();

            for ( VisualizationInstance.DataSetInstances.DataSetInstance dataSetInstance : dataSetInstances )
            {
                DataSet dataSetInstanceProxy = new DataSetInstanceProxy(dataSetInstance);

                data.put(dataSetInstance.getName(), dataSetInstanceProxy);
            }
        }

        return data;
    }

    @Override
    public Map<String, Object> getProperties()
    {
        // Each property is stored under its name; a later entry with the same name overwrites an
        // earlier one, and element kinds not matched below are skipped.
        Map<String, Object> properties = new HashMap<String, Object>();

        VisualizationInstance.PropertyValues values = instance.getPropertyValues();

        if ( values != null )
        {
            List<Object> propList = values.getStringValueOrIntegerValueOrDecimalValue();

            for ( Object property : propList )
            {
                if ( property instanceof VisualizationInstance.PropertyValues.BooleanValue )
                {
                    VisualizationInstance.PropertyValues.BooleanValue value = (VisualizationInstance.PropertyValues.BooleanValue) property;

                    // Boolean, decimal and integer values are stored as strings built by
                    // concatenation, for example true becomes "true" and an integer 12 becomes
                    // "12"; string, enum and length values go in as the element returns them.
                    properties.put(value.getName(), value.isValue() + "");
                }
                else if ( property instanceof VisualizationInstance.PropertyValues.DecimalValue )
                {
                    VisualizationInstance.PropertyValues.DecimalValue value = (VisualizationInstance.PropertyValues.DecimalValue) property;

                    properties.put(value.getName(), value.getValue() + "");
                }
                else if ( property instanceof VisualizationInstance.PropertyValues.StringValue )
                {
                    VisualizationInstance.PropertyValues.StringValue value = (VisualizationInstance.PropertyValues.StringValue) property;

                    properties.put(value.getName(), value.getValue());
                }
                else if ( property instanceof VisualizationInstance.PropertyValues.IntegerValue )
                {
                    VisualizationInstance.PropertyValues.IntegerValue value = (VisualizationInstance.PropertyValues.IntegerValue) property;

                    properties.put(value.getName(), value.getValue() + "");
                }
                else if ( property instanceof VisualizationInstance.PropertyValues.EnumValue )
                {
                    VisualizationInstance.PropertyValues.EnumValue value = (VisualizationInstance.PropertyValues.EnumValue) property;

                    properties.put(value.getName(), value.getValue());

                }
                else if ( property instanceof VisualizationInstance.PropertyValues.ColorValue )
                {
                    VisualizationInstance.PropertyValues.ColorValue value = (VisualizationInstance.PropertyValues.ColorValue) property;

                    // The alpha channel is converted with doubleValue; an RGBA without alpha reads
                    // as the schema's default, 1.
                    RGBA rgb = value.getRGBA();

                    // Colours and fonts become adapter objects rather than strings, so a map
                    // value's runtime type depends on the property kind.
                    Color color = new ColorProperty(rgb.getR(), rgb.getG(), rgb.getB(), rgb.getA().doubleValue());

                    properties.put(value.getName(), color);

                }
                else if ( property instanceof VisualizationInstance.PropertyValues.FontValue )
                {

                    VisualizationInstance.PropertyValues.FontValue value = (VisualizationInstance.PropertyValues.FontValue) property;

                    Font font = new FontProperty(value.getFamily(), value.getWeight(), value.getStyle(), value.getSize());

                    properties.put(value.getName(), font);
                }
                else if ( property instanceof VisualizationInstance.PropertyValues.LengthValue )
                {
                    VisualizationInstance.PropertyValues.LengthValue value = (VisualizationInstance.PropertyValues.LengthValue) property;

                    properties.put(value.getName(), value.getValue());

                }
                else if ( property instanceof VisualizationInstance.PropertyValues.ColorPaletteValue )
                {
                    VisualizationInstance.PropertyValues.ColorPaletteValue palette = (VisualizationInstance.PropertyValues.ColorPaletteValue) property;

                    // The palette's colour list is stored as the element returns it, without
                    // building Color objects.
                    properties.put(palette.getName(), palette.getColors());

                }
            }
        }

        return properties;
    }

    @Override
    public Formatter getFormatter()
    {
        // Collects value fields from all data sets into one map keyed by field name; category
        // fields are left out, and a field name repeated in a later data set replaces the earlier
        // entry.
        Map<String, InstanceValueField> fields = new HashMap<String, InstanceValueField>();

        VisualizationInstance.DataSetInstances dataSets = instance.getDataSetInstances();

        if ( dataSets != null )
        {
            List<VisualizationInstance.DataSetInstances.DataSetInstance> dataSetInstances = dataSets.getDataSetInstance();

            for ( VisualizationInstance.DataSetInstances.DataSetInstance dataSetInstance : dataSetInstances )
            {
                VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields dataSetFields = dataSetInstance.getDataSetFields();

                if ( dataSetFields != null )
                {
                    List<Object> oList = dataSetFields.getCategoryFieldOrValueField();

                    for ( Object o : oList )
                    {
                        if ( o instanceof VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField )
                        {
                            VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField field = (VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField) o;

                            InstanceValueField fieldProxy = new VisualizationInstanceValueFieldProxy(field);

                            fields.put(field.getName(), fieldProxy);
                        }
                    }
                }
            }
        }

        // The instance-level data format may be absent; the wrapper is still built and then
        // returns null for each sub-format.
        VisualizationInstanceDataFormatProxy formatProxy = new VisualizationInstanceDataFormatProxy(instance.getDataFormat());

        return new DataSetFormatter(formatProxy, fields, getInstanceLocale());
    }

    @Override
    public Locale getInstanceLocale()
    {
        String localeValue = instance.getLocale();

        // A null or empty locale string falls back to the JVM default locale; otherwise the name,
        // such as "en_US", is converted by ICU's LocaleUtility.
        if ( localeValue != null && localeValue.length() > 0 )
        {
            return LocaleUtility.getLocaleFromName(localeValue);
        }

        return Locale.getDefault();
    }

}
