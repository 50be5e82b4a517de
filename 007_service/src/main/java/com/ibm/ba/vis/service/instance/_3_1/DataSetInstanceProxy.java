/*
 * Wraps one data set instance as a DataSet, passing the name and data string through and turning
 * its mixed list of field elements into DataSetField proxies. Unlike the field proxies, it caches
 * nothing: every getDataSetFields call builds a new list of new proxies.
 */
package com.ibm.ba.vis.service.instance._3_1;

import com.ibm.ba.vis.adapter.DataSet;
import com.ibm.ba.vis.adapter.DataSetField;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance.DataSetInstances.DataSetInstance;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class DataSetInstanceProxy implements DataSet
{
  private final DataSetInstance dataSetInstance;
  
  DataSetInstanceProxy(DataSetInstance dataSetInstance)
  {
    this.dataSetInstance = dataSetInstance;
  }

  public String getName()
  {
    return dataSetInstance.getName();
  }

  public String getDatSetData()
  {
    return dataSetInstance.getDataSetData();
  }

  public List<DataSetField> getDataSetFields()
  {
    DataSetFields fields = dataSetInstance.getDataSetFields();
    // A missing fields element yields an immutable empty list, so adding to the result throws
    // UnsupportedOperationException in that case.
    if (fields == null)
    {
      return Collections.emptyList();
    }
    List<Object> fieldList = fields.getCategoryFieldOrValueField();
    List<DataSetField> returnList = new ArrayList<DataSetField>(fieldList.size());
    // Input order is kept. For example, a list of [category, value, value] gives a category proxy
    // followed by two value proxies. Anything that is not a CategoryField goes to the else branch
    // and is cast to ValueField.
    for (Object object : fieldList)
    {
      if (object instanceof com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.CategoryField)
      {
        DataSetField field = new DataSetCategoryFieldProxy((com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.CategoryField)object);
        returnList.add(field);
      }
      else
      {
        DataSetField field = new DataSetValueFieldProxy((com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField)object);
        returnList.add(field);
      }
    }
    return returnList;
  }

}
