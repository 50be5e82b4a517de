/*
 * Describes a named data set, with its data as one String and its fields.
 */
package com.ibm.ba.vis.adapter;

import java.util.List;

public interface DataSet {
	String getName();
	String getDatSetData();
	List<DataSetField> getDataSetFields();
}
