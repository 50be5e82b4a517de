/*
 * Wraps a value field of a chart instance data set as an InstanceValueField. It gives access to
 * the field's own data format and to its list of per-row format overrides, each wrapped in a
 * ChartInstanceRowFormatProxy. ChartInstanceProxy builds one of these for each value field it
 * finds when it assembles the formatter.
 */
package com.ibm.ba.vis.service.instance._1;

import com.ibm.ba.vis.service.instance.InstanceDataFormat;
import com.ibm.ba.vis.service.instance.InstanceFormatForRow;
import com.ibm.ba.vis.service.instance.InstanceValueField;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._1.ChartInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * class ChartInstanceValueFieldProxy
 * Proxy for ChartInstance ValueField
 * @see com.ibm.xmlns.prod.ba.visbundle.chartinstance._1.ChartInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField
 * 
 */
class ChartInstanceValueFieldProxy implements InstanceValueField {

	/**
	 * The value-field element whose formats this proxy exposes.
	 */
	private final ChartInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField field;
	
	ChartInstanceValueFieldProxy(ChartInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField field) {
		this.field = field;
	}

	// @see com.ibm.ba.vis.service.instance.InstanceValueField#getDataFormatForRows()
	@Override
	public List<InstanceFormatForRow> getDataFormatForRows() {
		
		// The row-overrides container is optional in the element, so it may be null.
		ChartInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField.DataFormatForRows rowFormats = field.getDataFormatForRows();
		List<InstanceFormatForRow> rowList;
		if (rowFormats != null) {
			List<ChartInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField.DataFormatForRows.DataFormatForRow> dfRowList = rowFormats.getDataFormatForRow();
			// Sized to the source list so adding every wrapped entry needs no resizing; order
			// follows the source list.
			rowList = new ArrayList<InstanceFormatForRow>(dfRowList.size());
			for (ChartInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField.DataFormatForRows.DataFormatForRow dataFormatForRow : dfRowList) {
				InstanceFormatForRow rowFormat = new ChartInstanceRowFormatProxy(dataFormatForRow);
				rowList.add(rowFormat);
			}
		} else {
			// With no overrides the caller gets an empty list rather than null, so it can iterate
			// without a null check.
			rowList = new ArrayList<InstanceFormatForRow>();
		}
		return rowList;
	}

	// @see com.ibm.ba.vis.service.instance.InstanceValueField#getDataFormat()
	@Override
	public InstanceDataFormat getDataFormat() {
		// Wraps the field's single data format; a new wrapper is returned on each call.
		return new ChartInstanceDataFormatProxy(field.getDataFormat());
	}

	// @see com.ibm.ba.vis.service.instance.InstanceValueField#getDataFormat(int)
	@Override
	public InstanceDataFormat getDataFormat(int index) {
		// The index is not used, so every index gets the same field-level format as the
		// no-argument method.
		return new ChartInstanceDataFormatProxy(field.getDataFormat());
	}

}
