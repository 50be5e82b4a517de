/*
 * Gives read and write access to a column's name, sort and reference slot by forwarding every call
 * to the wrapped column, so the setters change the underlying instance data directly.
 */
package com.ibm.ba.vis.service.instance._3_1;

import com.ibm.ba.vis.adapter.DataSetColumn;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.Columns.Column;

public class DataSetColumnProxy implements DataSetColumn
{
  private final Column column;

  /**
   * Package-private; instances are created by the field proxies in this package.
   */
  DataSetColumnProxy(Column column)
  {
    this.column = column;
  }
  
  public String getName()
  {
    return column.getName();
  }

  public void setName(String value)
  {
    column.setName(value);
  }

  public String getSort()
  {
    return column.getSort();
  }

  public void setSort(String value)
  {
    column.setSort(value);
  }

  public String getRefSlot()
  {
    return column.getRefSlot();
  }

  public void setRefSlot(String value)
  {
    column.setRefSlot(value);
  }
}
