/*
 * Adapts a value field to InstanceValueField for the formatter that
 * VisualizationInstanceProxy.getFormatter builds. It exposes the field's own data format and its
 * list of per-row formats, wrapping each in a new proxy on every call. The field is held by
 * reference, so each call reflects its current contents.
 */
package com.ibm.ba.vis.service.instance._3;

import com.ibm.ba.vis.service.instance.InstanceDataFormat;
import com.ibm.ba.vis.service.instance.InstanceFormatForRow;
import com.ibm.ba.vis.service.instance.InstanceValueField;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3.VisualizationInstance;

import java.util.ArrayList;
import java.util.List;

class VisualizationInstanceValueFieldProxy implements InstanceValueField
{

    private final VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField field;

    VisualizationInstanceValueFieldProxy(VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField field)
    {
        this.field = field;
    }

    @Override
    public List<InstanceFormatForRow> getDataFormatForRows()
    {
        List<InstanceFormatForRow> rowList;

        VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField.DataFormatForRows rowFormats = field.getDataFormatForRows();

        // Without a row-format element the result is an empty mutable list rather than null;
        // otherwise it holds one row proxy per entry, in document order.
        if ( rowFormats != null )
        {
            List<VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField.DataFormatForRows.DataFormatForRow> dfRowList = rowFormats.getDataFormatForRow();

            rowList = new ArrayList<InstanceFormatForRow>(dfRowList.size());

            for ( VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField.DataFormatForRows.DataFormatForRow dataFormatForRow : dfRowList )
            {
                InstanceFormatForRow rowFormat = new VisualizationInstanceRowFormatProxy(dataFormatForRow);

                rowList.add(rowFormat);
            }
        }
        else
        {
            rowList = new ArrayList<InstanceFormatForRow>();
        }

        return rowList;
    }

    @Override
    public InstanceDataFormat getDataFormat()
    {
        // Always returns a wrapper, even when the field has no data format, in which case each
        // sub-format getter of the wrapper returns null.
        return new VisualizationInstanceDataFormatProxy(field.getDataFormat());
    }

    @Override
    public InstanceDataFormat getDataFormat(int index)
    {
        // Builds the same wrapper as the no-argument overload, from the field's single data
        // format.
        return new VisualizationInstanceDataFormatProxy(field.getDataFormat());
    }

}
