/*
 * Wraps a stored value field for formatting, exposing its own data format and its list of
 * row-specific formats as proxies. DataSetFormatter receives these through
 * VisualizationInstanceProxy.getFormatter, keyed by field name.
 */
package com.ibm.ba.vis.service.instance._2;

import com.ibm.ba.vis.service.instance.InstanceDataFormat;
import com.ibm.ba.vis.service.instance.InstanceFormatForRow;
import com.ibm.ba.vis.service.instance.InstanceValueField;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField.DataFormatForRows;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField.DataFormatForRows.DataFormatForRow;

import java.util.ArrayList;
import java.util.List;

class VisualizationInstanceValueFieldProxy implements InstanceValueField {
	/**
	 * The wrapped value field must be non-null, because every method dereferences it.
	 */
	private final ValueField field;
	
	VisualizationInstanceValueFieldProxy(ValueField field) {
		this.field = field;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceValueField#getDataFormatForRows()
	 */
	@Override
	public List<InstanceFormatForRow> getDataFormatForRows() {
		 DataFormatForRows rowFormats = field.getDataFormatForRows();
		 List<InstanceFormatForRow> rowList;
		 // Without row formats an empty list is returned rather than null, so callers can iterate
		 // over the result directly.
		 if( rowFormats != null) {
			 List<com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField.DataFormatForRows.DataFormatForRow> dfRowList = rowFormats.getDataFormatForRow();
			 // The list is sized to the stored list and filled in the same order, with one proxy
			 // per row format. It is a new mutable list on each call, so changing it does not
			 // alter the field.
			 rowList = new ArrayList<InstanceFormatForRow>(dfRowList.size());
			 for(DataFormatForRow dataFormatForRow : dfRowList) {
				 InstanceFormatForRow rowFormat = new VisualizationInstanceRowFormatProxy(dataFormatForRow);
				 rowList.add(rowFormat);
			 }
		 } else {  
			 rowList = new ArrayList<InstanceFormatForRow>();
		 }
		return rowList;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceValueField#getDataFormat()
	 */
	@Override
	public InstanceDataFormat getDataFormat() {
		// A proxy is returned even when the field has no data format, and its getters then return
		// null.
		return new VisualizationInstanceDataFormatProxy( field.getDataFormat());
	}

	// the index is not used; the field's own data format is returned for every row
	@Override
	public InstanceDataFormat getDataFormat(final int index) {
		return new VisualizationInstanceDataFormatProxy( field.getDataFormat());
	}
}
