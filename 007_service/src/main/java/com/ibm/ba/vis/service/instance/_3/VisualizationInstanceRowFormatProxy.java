/*
 * Adapts one per-row data-format entry of a value field to InstanceFormatForRow. It returns the
 * entry's row selector string unchanged and wraps the entry's data format in a new
 * VisualizationInstanceDataFormatProxy on every call.
 */
package com.ibm.ba.vis.service.instance._3;

import com.ibm.ba.vis.service.instance.InstanceDataFormat;
import com.ibm.ba.vis.service.instance.InstanceFormatForRow;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3.VisualizationInstance;

class VisualizationInstanceRowFormatProxy implements InstanceFormatForRow
{
    private final VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField.DataFormatForRows.DataFormatForRow rowFormat;

    VisualizationInstanceRowFormatProxy(VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField.DataFormatForRows.DataFormatForRow dataFormatForRow)
    {
        rowFormat = dataFormatForRow;
    }

    @Override
    public String getRows()
    {
        return rowFormat.getRows();
    }

    @Override
    public InstanceDataFormat getDataFormat()
    {
        // Wrapped even when the entry has no data format; the wrapper then answers null for each
        // sub-format.
        return new VisualizationInstanceDataFormatProxy(rowFormat.getDataFormat());
    }
}
