/*
 * Presents one data set of a chart instance through the adapter DataSet interface. It passes
 * through the name and the raw data text, and turns the mixed list of category and value fields
 * into DataSetField wrappers in their original order.
 */
package com.ibm.ba.vis.service.instance._1;

import com.ibm.ba.vis.adapter.DataSet;
import com.ibm.ba.vis.adapter.DataSetField;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._1.ChartInstance;

import java.util.ArrayList;
import java.util.List;

class DataSetInstanceProxy implements DataSet {

	private final com.ibm.xmlns.prod.ba.visbundle.chartinstance._1.ChartInstance.DataSetInstances.DataSetInstance dataSetInstance;
	
	DataSetInstanceProxy(ChartInstance.DataSetInstances.DataSetInstance dataSetInstance) {
		this.dataSetInstance = dataSetInstance;
	}

	@Override
	public String getName() {
		return dataSetInstance.getName();
	}

	/**
	 * The data text is returned as stored, without being parsed.
	 */
	@Override
	public String getDatSetData() {
		return dataSetInstance.getDataSetData();
	}

	@Override
	public List<DataSetField> getDataSetFields() {
		
		// Requires the data set to have a DataSetFields element, since its field list is read with
		// no null check.
		ChartInstance.DataSetInstances.DataSetInstance.DataSetFields fields = dataSetInstance.getDataSetFields();
		List<Object> fieldList = fields.getCategoryFieldOrValueField();
		
		List<DataSetField> returnList = new ArrayList<DataSetField>(fieldList.size());
		
		for (Object object : fieldList) {
			
			// Category fields get the category wrapper; every other entry is treated as a value
			// field.
			if (object instanceof ChartInstance.DataSetInstances.DataSetInstance.DataSetFields.CategoryField) {
				DataSetField field = new DataSetCategoryFieldProxy((ChartInstance.DataSetInstances.DataSetInstance.DataSetFields.CategoryField) object);
				returnList.add(field);
				
			} else {
				// The cast assumes the list holds only category or value fields; any other type
				// would throw ClassCastException.
				DataSetField field = new DataSetValueFieldProxy((ChartInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField) object);
				returnList.add(field);
			}
		}
		
		return returnList;
	}

}
