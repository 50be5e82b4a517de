/*
 * Wraps one per-row format entry of a value field. It returns the entry's row selector text
 * unparsed, and each getDataFormat call builds a fresh format proxy around the entry's data
 * format.
 */
package com.ibm.ba.vis.service.instance._3_1;

import com.ibm.ba.vis.service.instance.InstanceDataFormat;
import com.ibm.ba.vis.service.instance.InstanceFormatForRow;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField.DataFormatForRows.DataFormatForRow;

class VisualizationInstanceRowFormatProxy implements InstanceFormatForRow {

    private final DataFormatForRow rowFormat;

    VisualizationInstanceRowFormatProxy(DataFormatForRow dataFormatForRow) {
        this.rowFormat = dataFormatForRow;
    }

    @Override
    public String getRows() {
        return this.rowFormat.getRows();
    }

    @Override
    public InstanceDataFormat getDataFormat() {
        return new VisualizationInstanceDataFormatProxy(this.rowFormat.getDataFormat());
    }

}
