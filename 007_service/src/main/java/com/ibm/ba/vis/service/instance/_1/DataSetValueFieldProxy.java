/*
 * Presents a value field of a data set as a DataSetField. Name, label, min and max come from the
 * element, the type is always eValue, and data format, columns and baselines are always null.
 */
package com.ibm.ba.vis.service.instance._1;

import com.ibm.ba.vis.adapter.DataSetBaseline;
import com.ibm.ba.vis.adapter.DataSetColumn;
import com.ibm.ba.vis.adapter.DataSetField;

import java.math.BigDecimal;
import java.util.List;

class DataSetValueFieldProxy implements DataSetField {

	private final com.ibm.xmlns.prod.ba.visbundle.chartinstance._1.ChartInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField field;
	
	DataSetValueFieldProxy(com.ibm.xmlns.prod.ba.visbundle.chartinstance._1.ChartInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField field) {
		this.field = field;
	}

	@Override
	public String getName() {
		return field.getName();
	}

	@Override
	public String getLabel() {
		return field.getLabel();
	}

	@Override
	public BigDecimal getMin() {
		// Min and max are passed through from the element and are null when the element leaves
		// them unset.
		return field.getMin();
	}

	@Override
	public BigDecimal getMax() {
		return field.getMax();
	}

	@Override
	public Object getDataFormat() {
		// Returns null here even though the element has a data format; formats are reached through
		// ChartInstanceValueFieldProxy.
		return null;
	}

	@Override
	public List<DataSetColumn> getColumns() {
		return null;
	}

	@Override
	public DataSetFieldType getType() {
		// Fixed type that separates value fields from category fields, which report eIndexed.
		return DataSetFieldType.eValue;
	}

	@Override
	public List<DataSetBaseline> getBaselines() {
		return null;
	}
}
