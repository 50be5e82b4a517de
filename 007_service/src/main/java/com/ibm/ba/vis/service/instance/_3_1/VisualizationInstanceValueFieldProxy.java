/*
 * Adapts one value field to InstanceValueField, giving per-row formats and per-column formats,
 * with a fallback to the field's own format. getDataFormatForRows wraps each row entry in a
 * VisualizationInstanceRowFormatProxy. Both getDataFormat forms end in a
 * VisualizationInstanceDataFormatProxy, and the no-argument form simply asks for column 0.
 */
package com.ibm.ba.vis.service.instance._3_1;

import com.ibm.ba.vis.service.instance.InstanceDataFormat;
import com.ibm.ba.vis.service.instance.InstanceFormatForRow;
import com.ibm.ba.vis.service.instance.InstanceValueField;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.Columns;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.Columns.Column;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.DataFormat;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField.DataFormatForRows;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.ValueField.DataFormatForRows.DataFormatForRow;

import java.util.ArrayList;
import java.util.List;

class VisualizationInstanceValueFieldProxy implements InstanceValueField {

    private final ValueField field;

    VisualizationInstanceValueFieldProxy(ValueField field) {
        this.field = field;
    }
    
    /**
     * Returns a new list on each call, in the field's entry order, and an empty list rather than
     * null when the field has no row formats.
     */
    @Override
    public List<InstanceFormatForRow> getDataFormatForRows() {
        final List<InstanceFormatForRow> rowList;
        DataFormatForRows rowFormats = this.field.getDataFormatForRows();
        if (rowFormats != null) {
            final List<DataFormatForRow> dfRowList = rowFormats.getDataFormatForRow();
            rowList = new ArrayList<InstanceFormatForRow>(dfRowList.size());
            for (DataFormatForRow dataFormatForRow : dfRowList) {
                InstanceFormatForRow rowFormat = new VisualizationInstanceRowFormatProxy(dataFormatForRow);
                rowList.add(rowFormat);
            }
        } else {
            rowList = new ArrayList<InstanceFormatForRow>();
        }
        return rowList;
    }

    /**
     * A column entry at the index wins, even if its own data format is null. The field's format is
     * used only when the column list is missing or too short. E.g. with two columns, index 1 gives
     * the second column's format and index 2 gives the field's.
     */
    @Override
    public InstanceDataFormat getDataFormat(int index) {
    	DataFormat dataFormat = null;
    	Columns columns = this.field.getColumns();
    	if (columns != null && columns.getColumn() != null && 
    				columns.getColumn().size() > 0 && columns.getColumn().size() > index) {
	    	Column column = columns.getColumn().get(index);
	    	dataFormat = column.getDataFormat();
    	}
    	else {
    		dataFormat = this.field.getDataFormat();
    	}
        return new VisualizationInstanceDataFormatProxy(dataFormat);
    }

    /**
     * Column 0 if present, otherwise the field's own format.
     */
    @Override
    public InstanceDataFormat getDataFormat() {
        return getDataFormat(0);
    }
    
}
