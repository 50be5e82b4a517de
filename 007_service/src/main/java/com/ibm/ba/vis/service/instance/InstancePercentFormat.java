/*
 * Settings of a percent format copied into an IcuPercentFormat. Both getScale and getPercentScale
 * exist, but the factory sets the scale from getPercentScale last, truncated to a short.
 */
package com.ibm.ba.vis.service.instance;

import java.math.BigInteger;

public interface InstancePercentFormat {
    String getWhenMissing();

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

    Number getPercentScale();

    String getSign();

    Boolean isUseTrailingSign();

    String getPercentSymbol();

}
