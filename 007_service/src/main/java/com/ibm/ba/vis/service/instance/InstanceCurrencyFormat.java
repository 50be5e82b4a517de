/*
 * Read-only currency format settings that DataSetFormatterFactory copies into a currency Format;
 * its code and symbol also decide whether the CHF variant is built.
 */
package com.ibm.ba.vis.service.instance;

import java.math.BigInteger;

public interface InstanceCurrencyFormat {
    String getCurrencyCode();

    String getCurrencySymbol();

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

    /**
     * The factory reads null as false and uses the local symbol.
     */
    Boolean isUseIntlSymbol();

    String getSign();

    Boolean isUseTrailingSign();

    String getIntlCurrencySymbol();

    Boolean isUseTrailingSymbol();

}
