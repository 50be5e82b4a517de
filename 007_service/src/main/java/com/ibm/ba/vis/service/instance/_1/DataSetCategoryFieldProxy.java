/*
 * Presents a category field of a data set as a DataSetField. Only the name and label come from the
 * element; min, max, data format, columns and baselines are always null, and the type is always
 * eIndexed.
 */
package com.ibm.ba.vis.service.instance._1;

import com.ibm.ba.vis.adapter.DataSetBaseline;
import com.ibm.ba.vis.adapter.DataSetColumn;
import com.ibm.ba.vis.adapter.DataSetField;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._1.ChartInstance;

import java.math.BigDecimal;
import java.util.List;

class DataSetCategoryFieldProxy implements DataSetField {
	
	private final ChartInstance.DataSetInstances.DataSetInstance.DataSetFields.CategoryField field;
	
	DataSetCategoryFieldProxy(ChartInstance.DataSetInstances.DataSetInstance.DataSetFields.CategoryField field) {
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

	/**
	 * Category fields carry no numeric range, so both bounds come back null.
	 */
	@Override
	public BigDecimal getMin() {
		return null;
	}

	@Override
	public BigDecimal getMax() {
		return null;
	}

	@Override
	public Object getDataFormat() {
		return null;
	}

	@Override
	public List<DataSetColumn> getColumns() {
		return null;
	}

	/**
	 * Fixed type; it lets callers tell category fields apart from value fields, which report
	 * eValue.
	 */
	@Override
	public DataSetFieldType getType() {
		return DataSetFieldType.eIndexed;
	}

	@Override
	public List<DataSetBaseline> getBaselines() {
		return null;
	}
		
}
