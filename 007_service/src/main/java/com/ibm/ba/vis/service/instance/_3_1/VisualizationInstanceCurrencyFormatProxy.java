/*
 * Presents a generated currency-format element through InstanceCurrencyFormat. Each getter
 * forwards to the same-named property of the wrapped format with no conversion, checks or caching,
 * so results follow the element's current values. Several getters return boxed Boolean, Short or
 * BigInteger values, so callers that unbox them must allow for null.
 */
package com.ibm.ba.vis.service.instance._3_1;

import com.ibm.ba.vis.service.instance.InstanceCurrencyFormat;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.DataFormat.CurrencyFormat;

import java.math.BigInteger;

class VisualizationInstanceCurrencyFormatProxy implements
    InstanceCurrencyFormat
{
  private final CurrencyFormat format;

  /**
   * Package-private. VisualizationInstanceDataFormatProxy creates one only for a non-null currency
   * format, so format is non-null on that path.
   */
  VisualizationInstanceCurrencyFormatProxy(CurrencyFormat format)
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

  @Override
  public Short getScale()
  {
    return format.getScale();
  }

  /**
   * Returns a Boolean rather than a boolean, so unboxing a null result into a primitive throws
   * NullPointerException.
   */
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
   * Of the three format proxies here, only this one exposes the international-symbol and
   * trailing-symbol options, alongside the number-style settings they share.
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
