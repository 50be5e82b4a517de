/*
 * Wraps one row-specific format entry of a value field, exposing its row selector text and its
 * data format.
 */
package com.ibm.ba.vis.service.instance._2;

import com.ibm.ba.vis.service.instance.InstanceDataFormat;
import com.ibm.ba.vis.service.instance.InstanceFormatForRow;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField.DataFormatForRows.DataFormatForRow;

class VisualizationInstanceRowFormatProxy implements InstanceFormatForRow {
	private final DataFormatForRow rowFormat;
	
	VisualizationInstanceRowFormatProxy(DataFormatForRow dataFormatForRow) {
		rowFormat = dataFormatForRow;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceFormatForRow#getRows()
	 */
	@Override
	public String getRows() {
		// The rows text is forwarded as stored and is not parsed here.
		return rowFormat.getRows();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceFormatForRow#getDataFormat()
	 */
	@Override
	public InstanceDataFormat getDataFormat() {
		// A new data format proxy is built on each call, and a missing data format yields a proxy
		// whose getters return null.
		return new VisualizationInstanceDataFormatProxy( rowFormat.getDataFormat());
	}
}
