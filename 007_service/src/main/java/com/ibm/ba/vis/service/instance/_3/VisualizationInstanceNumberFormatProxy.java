/*
 * Adapts the number-format element of a chart instance's data format to InstanceNumberFormat by
 * forwarding each getter, unchanged, to the wrapped element. Besides the grouping, decimal and
 * sign settings it shares with the currency and percent wrappers, it exposes the
 * scientific-notation settings. VisualizationInstanceDataFormatProxy creates one when the data
 * format holds a number format.
 */
package com.ibm.ba.vis.service.instance._3;

import com.ibm.ba.vis.service.instance.InstanceNumberFormat;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3.DataFormat;

import java.math.BigInteger;

class VisualizationInstanceNumberFormatProxy implements InstanceNumberFormat
{

    /**
     * Held by reference and read on every call; the proxy keeps no state of its own.
     */
    private final DataFormat.NumberFormat format;

    VisualizationInstanceNumberFormatProxy(DataFormat.NumberFormat format)
    {
        this.format = format;
    }

    @Override
    public String getWhenMissing()
    {
        return format.getWhenMissing();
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

    /**
     * Boxed Short and Boolean results pass through as the element returns them; this proxy
     * supplies no defaults.
     */
    @Override
    public Short getScale()
    {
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
     * The exponent size and symbol are returned whatever this flag says; applying them only in
     * scientific mode is left to the caller.
     */
    @Override
    public Boolean isUseScientific()
    {
        return format.isUseScientific();
    }

    @Override
    public BigInteger getExponentSize()
    {
        return format.getExponentSize();
    }

    @Override
    public String getExponentSymbol()
    {
        return format.getExponentSymbol();
    }

}
