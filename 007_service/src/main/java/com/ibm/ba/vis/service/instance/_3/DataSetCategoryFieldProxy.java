/*
 * Presents a category field from a chart instance's data set through the DataSetField interface.
 * It forwards name and label to the wrapped field and answers every other query with a fixed
 * value.
 */
package com.ibm.ba.vis.service.instance._3;

import com.ibm.ba.vis.adapter.DataSetBaseline;
import com.ibm.ba.vis.adapter.DataSetColumn;
import com.ibm.ba.vis.adapter.DataSetField;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3.VisualizationInstance;

import java.math.BigDecimal;
import java.util.List;

class DataSetCategoryFieldProxy implements DataSetField
{
    /**
     * The wrapped category field is read on each call, so the proxy always shows the field's
     * current name and label.
     */
    private final VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.CategoryField field;
    
    DataSetCategoryFieldProxy(VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.CategoryField field)
    {
        this.field = field;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.ba.vis.adapter.DataSetField#getName()
     */
    @Override
    public String getName()
    {
        return field.getName();
    }

    /* (non-Javadoc)
     * @see com.ibm.ba.vis.adapter.DataSetField#getLabel()
     */
    @Override
    public String getLabel()
    {
        return field.getLabel();
    }

    /* (non-Javadoc)
     * @see com.ibm.ba.vis.adapter.DataSetField#getMin()
     */
    @Override
    public BigDecimal getMin()
    {
        // Category fields carry no numeric range here, so min and max come back as null rather
        // than zero, and callers must check for null.
        return null;
    }

    /* (non-Javadoc)
     * @see com.ibm.ba.vis.adapter.DataSetField#getMax()
     */
    @Override
    public BigDecimal getMax()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see com.ibm.ba.vis.adapter.DataSetField#getDataFormat()
     */
    @Override
    public Object getDataFormat()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see com.ibm.ba.vis.adapter.DataSetField#getColumns()
     */
    @Override
    public List<DataSetColumn> getColumns()
    {
        // Columns, like baselines below, are reported as null, not as an empty list.
        return null;
    }

    /* (non-Javadoc)
     * @see com.ibm.ba.vis.adapter.DataSetField#getType()
     */
    @Override
    public DataSetFieldType getType()
    {
        // eIndexed is what marks a field as a category field to users of DataSetField;
        // DataSetValueFieldProxy returns eValue instead.
        return DataSetFieldType.eIndexed;
    }

    /* (non-Javadoc)
     * @see com.ibm.ba.vis.adapter.DataSetField#getBaselines()
     */
    @Override
    public List<DataSetBaseline> getBaselines()
    {
        return null;
    }

}
