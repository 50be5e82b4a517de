/*
 * Adapts a chart instance's data-format element to InstanceDataFormat and hands out a number,
 * currency or percent sub-format wrapper on request. The wrapped element may be null, because
 * VisualizationInstanceProxy and the row and field proxies pass whatever format they hold. In that
 * case every getter returns null. Each getter checks its own sub-format independently and builds a
 * new wrapper on every call.
 */
package com.ibm.ba.vis.service.instance._3;

import com.ibm.ba.vis.service.instance.InstanceCurrencyFormat;
import com.ibm.ba.vis.service.instance.InstanceDataFormat;
import com.ibm.ba.vis.service.instance.InstanceNumberFormat;
import com.ibm.ba.vis.service.instance.InstancePercentFormat;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3.DataFormat;

class VisualizationInstanceDataFormatProxy implements InstanceDataFormat
{

    private final DataFormat dataFormat;

    VisualizationInstanceDataFormatProxy(DataFormat dataFormat)
    {
        this.dataFormat = dataFormat;
    }

    @Override
    public InstanceNumberFormat getNumberFormat()
    {
        // A null data format and a missing number format both yield null, so a caller cannot tell
        // the two apart.
        if ( dataFormat != null )
        {
            DataFormat.NumberFormat numberFormat = dataFormat.getNumberFormat();

            if ( numberFormat != null )
            {
                return new VisualizationInstanceNumberFormatProxy(numberFormat);
            }
        }

        return null;
    }

    @Override
    public InstanceCurrencyFormat getCurrencyFormat()
    {
        if ( dataFormat != null )
        {
            // More than one sub-format may be present at once; nothing here picks between them.
            DataFormat.CurrencyFormat currencyFormat = dataFormat.getCurrencyFormat();

            if ( currencyFormat != null )
            {
                return new VisualizationInstanceCurrencyFormatProxy(currencyFormat);
            }
        }

        return null;
    }

    @Override
    public InstancePercentFormat getPercentFormat()
    {
        if ( dataFormat != null )
        {
            DataFormat.PercentFormat percentFormat = dataFormat.getPercentFormat();

            if ( percentFormat != null )
            {
                return new VisualizationInstancePercentFormatProxy(percentFormat);
            }
        }

        return null;
    }

}
