/*
 * Adapts the currency-format element of a chart instance's data format to the
 * InstanceCurrencyFormat interface. Every getter forwards straight to the wrapped element, so
 * values come back exactly as the element holds them, with no defaults, parsing or validation
 * added here. VisualizationInstanceDataFormatProxy creates one when the data format holds a
 * currency format.
 */
package com.ibm.ba.vis.service.instance._3;

import com.ibm.ba.vis.service.instance.InstanceCurrencyFormat;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3.DataFormat;

import java.math.BigInteger;

class VisualizationInstanceCurrencyFormatProxy implements InstanceCurrencyFormat
{
    /**
     * Held by reference and read on every call; the proxy keeps no state of its own and caches
     * nothing.
     */
    private final DataFormat.CurrencyFormat format;

    VisualizationInstanceCurrencyFormatProxy(DataFormat.CurrencyFormat format)
    {
        this.format = format;
    }

    @Override
    public String getCurrencyCode()
    {
        return format.getCurrencyCode();
    }

    @Override
    public String getCurrencySymbol()
    {
        return format.getCurrencySymbol();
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

    /**
     * Scale comes back as a boxed Short and the flags below as boxed Booleans, passed through
     * without unboxing, so this proxy never forces a default for them.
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
     * The symbol getters are independent: this flag is not consulted by getCurrencySymbol or
     * getIntlCurrencySymbol, so choosing which symbol to show is left to the caller.
     */
    @Override
    public Boolean isUseIntlSymbol()
    {
        return format.isUseIntlSymbol();
    }

    @Override
    public String getSign()
    {
        return format.getSign();
    }

    /**
     * Whether the sign and the symbol trail the number are separate flags, each forwarded as is.
     */
    @Override
    public Boolean isUseTrailingSign()
    {
        return format.isUseTrailingSign();
    }

    @Override
    public String getIntlCurrencySymbol()
    {
        return format.getIntlCurrencySymbol();
    }

    @Override
    public Boolean isUseTrailingSymbol()
    {
        return format.isUseTrailingSymbol();
    }
}
