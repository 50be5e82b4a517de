/*
 * Serves as the entry point for an instance's data format: it holds a possibly null DataFormat and
 * hands out number, currency or percent proxies on request. Each getter returns null when either
 * the data format or the requested sub-format is absent. Otherwise it returns a new proxy around
 * the sub-format on every call, so two calls give distinct but equivalent objects.
 */
package com.ibm.ba.vis.service.instance._3_1;

import com.ibm.ba.vis.service.instance.InstanceCurrencyFormat;
import com.ibm.ba.vis.service.instance.InstanceDataFormat;
import com.ibm.ba.vis.service.instance.InstanceNumberFormat;
import com.ibm.ba.vis.service.instance.InstancePercentFormat;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.DataFormat;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.DataFormat.CurrencyFormat;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.DataFormat.NumberFormat;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.DataFormat.PercentFormat;

class VisualizationInstanceDataFormatProxy implements InstanceDataFormat
{
  private final DataFormat dataFormat;

  /**
   * The argument may be null; every getter checks it before use.
   */
  VisualizationInstanceDataFormatProxy(DataFormat dataFormat)
  {
    this.dataFormat = dataFormat;
  }

  @Override
  public InstanceNumberFormat getNumberFormat()
  {
    // Two checks cover both absent cases: no data format at all, and a data format without this
    // kind of sub-format.
    if (dataFormat != null)
    {
      NumberFormat format = dataFormat.getNumberFormat();
      if (format != null)
      {
        return new VisualizationInstanceNumberFormatProxy(format);
      }
    }
    return null;
  }

  @Override
  public InstanceCurrencyFormat getCurrencyFormat()
  {
    if (dataFormat != null)
    {
      CurrencyFormat format = dataFormat.getCurrencyFormat();
      if (format != null)
      {
        return new VisualizationInstanceCurrencyFormatProxy(format);
      }
    }
    return null;
  }

  @Override
  public InstancePercentFormat getPercentFormat()
  {
    if (dataFormat != null)
    {
      PercentFormat format = dataFormat.getPercentFormat();
      if (format != null)
      {
        return new VisualizationInstancePercentFormatProxy(format);
      }
    }
    return null;
  }

}
