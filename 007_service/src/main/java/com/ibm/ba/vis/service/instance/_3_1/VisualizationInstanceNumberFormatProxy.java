/*
 * Presents a generated number-format element through InstanceNumberFormat by forwarding each
 * getter to the same-named property of the wrapped format, with no conversion or caching. It
 * shares the grouping, decimal, sign and padding settings with the currency and percent proxies,
 * and only it carries the scientific-notation options.
 */
package com.ibm.ba.vis.service.instance._3_1;

import com.ibm.ba.vis.service.instance.InstanceNumberFormat;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.DataFormat.NumberFormat;

import java.math.BigInteger;

class VisualizationInstanceNumberFormatProxy implements
    InstanceNumberFormat
{
  private final NumberFormat format;

  /**
   * Package-private. VisualizationInstanceDataFormatProxy makes one only when a number format
   * exists, so format is non-null on that path.
   */
  VisualizationInstanceNumberFormatProxy(NumberFormat format)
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
    // Returns a boxed Boolean, so unboxing a null result into a boolean throws
    // NullPointerException.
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
   * The scientific flag, exponent size and exponent symbol are each read separately; nothing here
   * checks that they agree.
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
