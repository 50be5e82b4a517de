/*
 * Presents a generated percent-format element through InstancePercentFormat, forwarding each
 * getter to the same-named property of the wrapped format without conversion or caching. It shares
 * the digit, grouping, decimal, sign and padding settings with the other format proxies and adds
 * the percent scale and percent symbol.
 */
package com.ibm.ba.vis.service.instance._3_1;

import com.ibm.ba.vis.service.instance.InstancePercentFormat;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.DataFormat.PercentFormat;

import java.math.BigInteger;

class VisualizationInstancePercentFormatProxy implements
    InstancePercentFormat
{
  private final PercentFormat format;

  /**
   * Package-private. VisualizationInstanceDataFormatProxy builds one only when a percent format is
   * present.
   */
  VisualizationInstancePercentFormatProxy(PercentFormat format)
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
    return format.getScale();
  }

  /**
   * Returns a boxed Boolean, so unboxing a null result into a boolean throws NullPointerException.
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
   * The interface declares Number, so the wrapped value comes back through that wider type, and
   * callers that need a specific numeric class must check or convert it.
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
    return format.getPercentSymbol();
  }

}
