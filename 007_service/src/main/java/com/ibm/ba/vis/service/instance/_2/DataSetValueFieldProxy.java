/*
 * Presents a value field from a stored visualization instance through the DataSetField interface.
 * Name, label, min and max are read from the wrapped field on each call. The data format, columns
 * and baselines are always null, and getType reports eValue.
 */
package com.ibm.ba.vis.service.instance._2;

import com.ibm.ba.vis.adapter.DataSetBaseline;
import com.ibm.ba.vis.adapter.DataSetColumn;
import com.ibm.ba.vis.adapter.DataSetField;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField;

import java.math.BigDecimal;
import java.util.List;

class DataSetValueFieldProxy implements DataSetField {

	/**
	 * Every delegating getter reads this wrapped value field at call time rather than caching its
	 * values.
	 */
	private final ValueField field;

	DataSetValueFieldProxy(ValueField field) {
		super();
		this.field = field;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.ba.vis.adapter.DataSetField#getName()
	 */
	@Override
	public String getName() {
		return field.getName();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.ba.vis.adapter.DataSetField#getLabel()
	 */
	@Override
	public String getLabel() {
		return field.getLabel();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.ba.vis.adapter.DataSetField#getMin()
	 */
	@Override
	public BigDecimal getMin() {
		// Min and max are passed on as stored, with no check that min does not exceed max.
		return field.getMin();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.ba.vis.adapter.DataSetField#getMax()
	 */
	@Override
	public BigDecimal getMax() {
		return field.getMax();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.ba.vis.adapter.DataSetField#getDataFormat()
	 */
	@Override
	public Object getDataFormat() {
		// This is always null here. The wrapped field's data format is exposed instead through
		// VisualizationInstanceValueFieldProxy, which the instance proxy's formatter uses.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.ba.vis.adapter.DataSetField#getColumns()
	 */
	@Override
	public List<DataSetColumn> getColumns() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.ba.vis.adapter.DataSetField#getType()
	 */
	@Override
	public DataSetFieldType getType() {
		return DataSetField.DataSetFieldType.eValue;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.ba.vis.adapter.DataSetField#getBaselines()
	 */
	@Override
	public List<DataSetBaseline> getBaselines() {
		return null;
	}
}
