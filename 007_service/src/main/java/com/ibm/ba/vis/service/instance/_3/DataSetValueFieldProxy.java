/*
 * Presents a value field from a chart instance's data set through the DataSetField interface.
 * Name, label, min, max and data format are forwarded to the wrapped field. Columns and baselines
 * are reported as null, and the type is always eValue.
 */
package com.ibm.ba.vis.service.instance._3;

import com.ibm.ba.vis.adapter.DataSetBaseline;
import com.ibm.ba.vis.adapter.DataSetColumn;
import com.ibm.ba.vis.adapter.DataSetField;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3.VisualizationInstance;

import java.math.BigDecimal;
import java.util.List;

class DataSetValueFieldProxy implements DataSetField
{
    private final VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField field;
    
    DataSetValueFieldProxy(VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField field)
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
        // Min and max are passed through as the field's BigDecimal values, with no defaulting when
        // they are absent.
        return field.getMin();
    }

    /* (non-Javadoc)
     * @see com.ibm.ba.vis.adapter.DataSetField#getMax()
     */
    @Override
    public BigDecimal getMax()
    {
        return field.getMax();
    }

    /* (non-Javadoc)
     * @see com.ibm.ba.vis.adapter.DataSetField#getDataFormat()
     */
    @Override
    public Object getDataFormat()
    {
        // Returns the field's raw data-format object, not the InstanceDataFormat wrapper that
        // VisualizationInstanceValueFieldProxy builds from the same field.
        return field.getDataFormat();
    }

    /* (non-Javadoc)
     * @see com.ibm.ba.vis.adapter.DataSetField#getColumns()
     */
    @Override
    public List<DataSetColumn> getColumns()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see com.ibm.ba.vis.adapter.DataSetField#getType()
     */
    @Override
    public DataSetFieldType getType()
    {
        // eValue tells consumers this is a measure field; the category proxy reports eIndexed.
        return DataSetFieldType.eValue;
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
