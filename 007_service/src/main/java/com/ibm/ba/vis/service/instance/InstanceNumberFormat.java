/*
 * Settings of a plain number format that DataSetFormatterFactory copies into an IcuNumberFormat;
 * unlike the currency and percent views, it also carries scientific-notation options.
 */
package com.ibm.ba.vis.service.instance;

import java.math.BigInteger;

public interface InstanceNumberFormat {

    String getWhenMissing();

    String getSign();

    Boolean isUseTrailingSign();

    BigInteger getMaxDigits();

    BigInteger getMinDigits();

    String getPaddingCharacter();

    Short getScale();

    Boolean isUseGrouping();

    String getGroupDelimiter();

    BigInteger getGroupSize();

    BigInteger getGroupSecondarySize();

    String getWhenNegative();

    String getWhenZero();

    BigInteger getDecimalSize();

    String getDecimalDelimiter();

    String getDigitShaping();

    Boolean isUseScientific();

    BigInteger getExponentSize();

    String getExponentSymbol();

}
