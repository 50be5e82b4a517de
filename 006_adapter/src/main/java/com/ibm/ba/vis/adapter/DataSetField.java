/*
 * Describes one field of a data set, with BigDecimal bounds, columns and baselines, and a type
 * marking it as indexed or value.
 */
package com.ibm.ba.vis.adapter;

import java.math.BigDecimal;
import java.util.List;

public interface DataSetField {

	public static enum DataSetFieldType
	{
		eIndexed,
		eValue
	}

	String getName();
	String getLabel();

	BigDecimal getMin();
	BigDecimal getMax();

	Object getDataFormat();

	List<DataSetColumn> getColumns();

	DataSetFieldType getType();

	List<DataSetBaseline> getBaselines();
}
