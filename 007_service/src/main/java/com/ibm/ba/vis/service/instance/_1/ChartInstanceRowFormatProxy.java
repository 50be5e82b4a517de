/*
 * Wraps one per-row data-format entry of a value field as an InstanceFormatForRow. It exposes the
 * entry's rows value as a plain string and its format through a fresh ChartInstanceDataFormatProxy
 * on each call.
 */
package com.ibm.ba.vis.service.instance._1;

import com.ibm.ba.vis.service.instance.InstanceDataFormat;
import com.ibm.ba.vis.service.instance.InstanceFormatForRow;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._1.ChartInstance;

/**
 * class ChartInstanceRowFormatProxy
 * Proxy for ChartInstance DataFormatForRow
 * @see com.ibm.xmlns.prod.ba.visbundle.chartinstance._1.ChartInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField.DataFormatForRows.DataFormatForRow
 * 
 */
class ChartInstanceRowFormatProxy implements InstanceFormatForRow {

	/**
	 * The single row-format entry this proxy stands for, set once in the constructor.
	 */
	private final com.ibm.xmlns.prod.ba.visbundle.chartinstance._1.ChartInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField.DataFormatForRows.DataFormatForRow rowFormat;
	
	ChartInstanceRowFormatProxy(ChartInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField.DataFormatForRows.DataFormatForRow dataFormatForRow) {
		rowFormat = dataFormatForRow;
	}

	// @see com.ibm.ba.vis.service.instance.InstanceFormatForRow#getRows()
	@Override
	public String getRows() {
		// Returned exactly as stored, with no parsing of the row selection.
		return rowFormat.getRows();
	}

	// @see com.ibm.ba.vis.service.instance.InstanceFormatForRow#getDataFormat()
	@Override
	public InstanceDataFormat getDataFormat() {
		// A new wrapper is created on each call, and it is created even when the entry's data
		// format is null.
		return new ChartInstanceDataFormatProxy(rowFormat.getDataFormat());
	}

}
