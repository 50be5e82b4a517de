/*
 * Adapts a parsed ChartInstance to the Instance interface used by the rest of the service. getData
 * turns every data set into a DataSet wrapper keyed by name, and getProperties flattens the chart
 * property list into a name-to-value map. getFormatter walks the same data sets, keeps only the
 * value fields, and builds a DataSetFormatter from those fields, the instance-level data format
 * and the locale. All maps are rebuilt on each call from the wrapped instance, so the results are
 * snapshots and changing them does not touch the instance.
 */
package com.ibm.ba.vis.service.instance._1;

import com.ibm.ba.vis.adapter.Formatter;
import com.ibm.ba.vis.service.instance.DataSetFormatter;
import com.ibm.ba.vis.service.instance.Instance;
import com.ibm.ba.vis.service.instance.InstanceValueField;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._1.ChartInstance;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * class ChartInstanceProxy
 * Proxy for ChartInstance
 * @see com.ibm.xmlns.prod.ba.visbundle.chartinstance._1.ChartInstance
 * 
 */
public class ChartInstanceProxy implements Instance {

	/**
	 * The parsed chart instance; every method reads it again on each call instead of caching
	 * results.
	 */
	private final ChartInstance instance;
	
	public ChartInstanceProxy(ChartInstance instance) {
		this.instance = instance;
	}
	
	// @see com.ibm.ba.vis.service.instance.Instance#getBundleId()
	public String getBundleId() {
		// The bundle id is the instance's type value.
		return instance.getType();
	}
	
	// @see com.ibm.ba.vis.service.instance.Instance#getData()
	// convert dataset to data-table
	public Map<String, com.ibm.ba.vis.adapter.DataSet> getData() {
		
		// A fresh map is built on every call; when there are no data sets the result is empty,
		// never null.
		Map<String, com.ibm.ba.vis.adapter.DataSet> data = new HashMap<String, com.ibm.ba.vis.adapter.DataSet>();

		ChartInstance.DataSetInstances dataSets = instance.getDataSetInstances();
		if (dataSets != null) {
			
			List<ChartInstance.DataSetInstances.DataSetInstance> dataSetInstances = dataSets.getDataSetInstance();
			for (ChartInstance.DataSetInstances.DataSetInstance dataSetInstance : dataSetInstances) {
				
				// convert to DS
				com.ibm.ba.vis.adapter.DataSet dataSetInstanceProxy = new DataSetInstanceProxy(dataSetInstance);
				// Keyed by data set name, so a later data set with the same name replaces an
				// earlier one.
				data.put(dataSetInstance.getName(), dataSetInstanceProxy);
			}
		}
		
		return data;
	}

	// @see com.ibm.ba.vis.service.instance.Instance#getProperties()
	public Map<String, Object> getProperties() {
		Map<String, Object> properties = new HashMap<String, Object>();
		
		ChartInstance.ChartPropertyValues cpv = instance.getChartPropertyValues();
		if (cpv != null) {
			List<ChartInstance.ChartPropertyValues.ChartPropertyValue> values = cpv.getChartPropertyValue();			
			for (ChartInstance.ChartPropertyValues.ChartPropertyValue value : values) {
				// Duplicate property names keep only the last value, and values are stored as the
				// raw objects without any conversion.
				properties.put(value.getName(), value.getValue());
			}
		}
		
		return properties;
	}

	// @see com.ibm.ba.vis.service.instance.Instance#getFormatter()
	public Formatter getFormatter() {
		
		// Value fields from all data sets share one map keyed by field name alone; for example, a
		// field named "sales" in two data sets keeps only the one read last.
		Map<String, InstanceValueField> fields = new HashMap<String,InstanceValueField>();
		
		ChartInstance.DataSetInstances dataSets = instance.getDataSetInstances();
		if (dataSets != null) {
			
			List<ChartInstance.DataSetInstances.DataSetInstance> dataSetInstances = dataSets.getDataSetInstance();
			for (ChartInstance.DataSetInstances.DataSetInstance dataSetInstance : dataSetInstances) {
				
			    ChartInstance.DataSetInstances.DataSetInstance.DataSetFields dataSetFields = dataSetInstance.getDataSetFields();
				if (dataSetFields != null) {
					
					List<Object> oList = dataSetFields.getCategoryFieldOrValueField();
					for (Object o : oList) {
						// The list mixes category and value fields; only value fields carry
						// formats, so category fields are skipped here.
						if (o instanceof ChartInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField) {
							ChartInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField field = (ChartInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField) o;
							InstanceValueField fieldProxy = new ChartInstanceValueFieldProxy(field);
							fields.put(field.getName(), fieldProxy);
						}
					}
				}
			}
		}
		// The instance-level data format is passed to the formatter together with the per-field
		// formats collected above.
		ChartInstanceDataFormatProxy formatProxy = new ChartInstanceDataFormatProxy(instance.getDataFormat());
		return new DataSetFormatter(formatProxy,fields,getInstanceLocale());
	}
	
	// @see com.ibm.ba.vis.service.instance.Instance#getInstanceLocale()
	public Locale getInstanceLocale() {
		// Uses the JVM default locale rather than anything stored in the instance, so formatted
		// output depends on the server's settings.
		return Locale.getDefault();
	}

}
