/*
 * Presents a category field from a stored visualization instance through the DataSetField
 * interface used by adapters. Only the name and label are read from the wrapped field. Every other
 * accessor gives a fixed answer, and getType marks the field as indexed so it can be told apart
 * from value fields.
 */
package com.ibm.ba.vis.service.instance._2;

import com.ibm.ba.vis.adapter.DataSetBaseline;
import com.ibm.ba.vis.adapter.DataSetColumn;
import com.ibm.ba.vis.adapter.DataSetField;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.CategoryField;

import java.math.BigDecimal;
import java.util.List;

class DataSetCategoryFieldProxy implements DataSetField {
	/**
	 * The wrapped category field is never reassigned. It is read afresh on each getName or
	 * getLabel call, so those getters reflect its current contents.
	 */
	private final CategoryField field;

	DataSetCategoryFieldProxy(CategoryField field) {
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
		// No range is read from the category field, so min and max are always null here.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.ba.vis.adapter.DataSetField#getMax()
	 */
	@Override
	public BigDecimal getMax() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.ba.vis.adapter.DataSetField#getDataFormat()
	 */
	@Override
	public Object getDataFormat() {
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
		// This is fixed to eIndexed whatever the wrapped field holds, while the value field proxy
		// answers eValue.
		return DataSetField.DataSetFieldType.eIndexed;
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
