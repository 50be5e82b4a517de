/*
 * Adapts the percent-format element of a chart instance's data format to InstancePercentFormat by
 * forwarding each getter, unchanged, to the wrapped element. Besides the shared grouping, decimal
 * and sign settings, it exposes the percent scale and symbol. VisualizationInstanceDataFormatProxy
 * creates one when the data format holds a percent format.
 */
package com.ibm.ba.vis.service.instance._3;

import com.ibm.ba.vis.service.instance.InstancePercentFormat;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3.DataFormat;

import java.math.BigInteger;

class VisualizationInstancePercentFormatProxy implements InstancePercentFormat
{

    /**
     * Held by reference and read on every call, so nothing is cached.
     */
    private final DataFormat.PercentFormat format;

    VisualizationInstancePercentFormatProxy(DataFormat.PercentFormat format)
    {
        this.format = format;
    }

    @Override
    public String getWhenMissing()
    {
        return format.getWhenMissing();
    }

    @Override
    public BigInteger getMaxDigits()
    {
        return format.getMaxDigits();
    }

    @Override
    public BigInteger getMinDigits()
    {
        return format.getMinDigits();
    }

    @Override
    public String getPaddingCharacter()
    {
        return format.getPaddingCharacter();
    }

    @Override
    public Short getScale()
    {
        // Scale here is the decimal scale as a boxed Short, separate from getPercentScale below.
        return format.getScale();
    }

    @Override
    public Boolean isUseGrouping()
    {
        return format.isUseGrouping();
    }

    @Override
    public String getGroupDelimiter()
    {
        return format.getGroupDelimiter();
    }

    @Override
    public BigInteger getGroupSize()
    {
        return format.getGroupSize();
    }

    @Override
    public BigInteger getGroupSecondarySize()
    {
        return format.getGroupSecondarySize();
    }

    @Override
    public String getWhenNegative()
    {
        return format.getWhenNegative();
    }

    @Override
    public String getWhenZero()
    {
        return format.getWhenZero();
    }

    @Override
    public BigInteger getDecimalSize()
    {
        return format.getDecimalSize();
    }

    @Override
    public String getDecimalDelimiter()
    {
        return format.getDecimalDelimiter();
    }

    @Override
    public String getDigitShaping()
    {
        return format.getDigitShaping();
    }

    /**
     * The percent scale is returned as a general Number from the element, with no conversion to a
     * particular numeric type.
     */
    @Override
    public Number getPercentScale()
    {
        return format.getPercentScale();
    }

    @Override
    public String getSign()
    {
        return format.getSign();
    }

    @Override
    public Boolean isUseTrailingSign()
    {
        return format.isUseTrailingSign();
    }

    @Override
    public String getPercentSymbol()
    {
        // The symbol is forwarded as stored; nothing here decides where it is placed relative to
        // the number.
        return format.getPercentSymbol();
    }

}
