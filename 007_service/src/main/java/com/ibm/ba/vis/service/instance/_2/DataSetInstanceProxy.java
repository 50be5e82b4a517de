package com.ibm.ba.vis.service.instance._2;

import com.ibm.ba.vis.adapter.DataSet;
import com.ibm.ba.vis.adapter.DataSetField;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.DataSetInstances.DataSetInstance;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.CategoryField;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wraps one DataSetInstance as a DataSet. Each call builds fresh field proxies, so nothing is
 * cached between calls.
 */
class DataSetInstanceProxy implements DataSet {
	private final DataSetInstance dataSetInstance;

	DataSetInstanceProxy(DataSetInstance dataSetInstance) {
		super();
		this.dataSetInstance = dataSetInstance;
	}

	/**
	 * This method returns the dataSetInstance name
	 * @return String - the name of the data set instance
	 */
	public String getName() {
		return dataSetInstance.getName();
	}

	/**
	 * This method returns the data for the data set
	 * @return String
	 */
	public String getDatSetData() {
		return dataSetInstance.getDataSetData();
	}

	/**
	 * This method returns the data set fields
	 * @return List - a list of DataSetField objects
	 */
	public List<DataSetField> getDataSetFields() {
		DataSetFields fields = dataSetInstance.getDataSetFields();
		// With no fields element the result is an immutable empty list, whereas the normal path
		// returns a new ArrayList.
		if (fields == null) {
			return Collections.emptyList();
		}
		List<Object> fieldList = fields.getCategoryFieldOrValueField();

		List<DataSetField> returnList = new ArrayList<DataSetField>(fieldList.size());
		// Source order is kept. Any element that is not a CategoryField is cast to ValueField, so
		// the list must hold only these two types.
		for (Object object : fieldList) {
			if (object instanceof CategoryField) {
				DataSetField field = new DataSetCategoryFieldProxy( (CategoryField)object );
				returnList.add(field);
			} else {
				DataSetField field = new DataSetValueFieldProxy( (ValueField)object );				
				returnList.add(field);
			}
		}
		return returnList;
	}
}
