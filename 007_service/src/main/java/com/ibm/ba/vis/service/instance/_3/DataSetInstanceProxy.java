/*
 * Adapts one data-set instance from a chart instance to the DataSet interface, exposing its name
 * and raw data string. It also turns the instance's mixed list of category and value fields into
 * field proxies. Each call to getDataSetFields builds a fresh list of new proxies in source order.
 * VisualizationInstanceProxy.getData creates one of these for each data set.
 */
package com.ibm.ba.vis.service.instance._3;

import com.ibm.ba.vis.adapter.DataSet;
import com.ibm.ba.vis.adapter.DataSetField;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3.VisualizationInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class DataSetInstanceProxy implements DataSet
{

    private final VisualizationInstance.DataSetInstances.DataSetInstance dataSetInstance;
    
    DataSetInstanceProxy(VisualizationInstance.DataSetInstances.DataSetInstance dataSetInstance)
    {
        this.dataSetInstance = dataSetInstance;
    }
    

    /* (non-Javadoc)
     * @see com.ibm.ba.vis.adapter.DataSet#getName()
     */
    @Override
    public String getName()
    {
        return dataSetInstance.getName();
    }

    /* (non-Javadoc)
     * @see com.ibm.ba.vis.adapter.DataSet#getDatSetData()
     */
    @Override
    public String getDatSetData()
    {
        return dataSetInstance.getDataSetData();
    }

    /* (non-Javadoc)
     * @see com.ibm.ba.vis.adapter.DataSet#getDataSetFields()
     */
    @Override
    public List<DataSetField> getDataSetFields()
    {
        VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields fields = dataSetInstance.getDataSetFields();

        // An absent fields element yields an immutable empty list rather than null.
        if ( fields == null ) return Collections.emptyList();

        @SuppressWarnings("unchecked")
        List<Object> fieldList = fields.getCategoryFieldOrValueField();

        // Presized to the source count; the result keeps the source order, so element i here wraps
        // element i of the underlying list.
        List<DataSetField> returnList = new ArrayList<DataSetField>(fieldList.size());
         
        for ( Object object : fieldList )
        {
            if ( object instanceof VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.CategoryField )
            {          
                DataSetField field = new DataSetCategoryFieldProxy((VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.CategoryField)object);
                          
                returnList.add(field);
            }
            else
            {
                // Any element that is not a CategoryField is cast to ValueField, so the list is
                // expected to hold only those two kinds; any other kind would throw
                // ClassCastException at this cast.
                DataSetField field = new DataSetValueFieldProxy((VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField)object);
                          
                returnList.add(field);                
            }
        }
        
        return returnList;
    }

}
