/*
 * Adapts a category field of a data set instance to the DataSetField interface. Name and label
 * come straight from the field, while min, max and data format are always null and the type is
 * always eIndexed, which is what sets this apart from the value-field adapter. Columns and
 * baselines are wrapped into proxy lists on first request, and those same lists are returned on
 * later calls.
 */
package com.ibm.ba.vis.service.instance._3_1;

import com.ibm.ba.vis.adapter.DataSetBaseline;
import com.ibm.ba.vis.adapter.DataSetColumn;
import com.ibm.ba.vis.adapter.DataSetField;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.Baselines;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.Baselines.Baseline;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.Columns;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.Columns.Column;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.VisualizationInstance.DataSetInstances.DataSetInstance.DataSetFields.CategoryField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class DataSetCategoryFieldProxy implements DataSetField
{
  private final CategoryField field;
  /**
   * Lazily filled caches shared by later calls; null means not built yet.
   */
  private List<DataSetColumn> columns = null;
  private List<DataSetBaseline> baselines = null;
  
  DataSetCategoryFieldProxy(CategoryField field)
  {
    this.field = field;
  }

  public String getName()
  {
    return field.getName();
  }

  public String getLabel()
  {
    return field.getLabel();
  }

  public BigDecimal getMin()
  {
    return null;
  }

  public BigDecimal getMax()
  {
    return null;
  }

  public Object getDataFormat()
  {
    return null;
  }

  public List<DataSetColumn> getColumns()
  {
    // Built once. The wrappers keep the source order, and columns added to the underlying field
    // afterwards are not seen, because the cache is a separate list.
    if (columns == null)
    {
      List<DataSetColumn> result = new ArrayList<DataSetColumn>();      
      Columns columns = field.getColumns();
      Iterator<Column> iter = columns.getColumn().iterator();
      while (iter.hasNext())
      {
        Column col = iter.next();
        result.add(new DataSetColumnProxy(col));
      }
      this.columns = result;
    }
    return columns;
  }

  public DataSetFieldType getType()
  {
    return DataSetFieldType.eIndexed;
  }

  public List<DataSetBaseline> getBaselines()
  {
    if (this.baselines == null)
    {
      List<DataSetBaseline> result = new ArrayList<DataSetBaseline>();
      Baselines baselines = field.getBaselines();
      // If the field has no baselines element, the cache stays null, so this call returns null and
      // the next call checks again.
      if (baselines != null)
      {
        Iterator<Baseline> iter = baselines.getBaseline().iterator();
        while (iter.hasNext())
        {
          Baseline value = iter.next();
          result.add(new DataSetBaselineProxy(value));
        }
        this.baselines = result;
      }
    }
    return this.baselines;
  }
  
}
