/*
 * Base for the ICU-backed formats. It owns one DecimalFormat that the option setters edit in
 * place, plus three settings kept outside ICU: the text for missing values, the text for zero and
 * a power-of-ten scale. The ICU option setters ignore null, so only options the caller supplies
 * override the locale's defaults. format applies the two text rules first, then scales the number
 * and hands it to ICU.
 */
package com.ibm.ba.vis.service.instance.format;

import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.util.ULocale;

import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class IcuDecimalFormat implements Format {
    
    private final DecimalFormat format;
    private final I18NResources resources;
    /**
     * Text returned for a null value; starts empty.
     */
    private String whenMissing;
    /**
     * Power of ten applied before formatting; 0 by default, so values are unchanged.
     */
    private Short scale;
    /**
     * Text returned for zero; null means zero is formatted like any other number.
     */
    private String whenZero;

    public IcuDecimalFormat(DecimalFormat format, I18NResources resources) {
        this.format = format;
        this.resources = resources;
        this.whenMissing = "";
        this.scale = (short)0;
        // Exponents show their sign even when positive, e.g. "1.2E+3" rather than "1.2E3", once
        // scientific notation is turned on.
        this.format.setExponentSignAlwaysShown(true);
    }

    public DecimalFormat getFormat() {
        return this.format;
    }

    I18NResources getResources() {
        return resources;
    }

    public String getPattern() {
        return this.format.toPattern();
    }

    /**
     * A null value yields whenMissing, which is empty by default. whenZero applies to a zero of any
     * number type.
     */
    public String format(Number value) {
        if (value == null) {
            return this.whenMissing;
        }
        else if (value.doubleValue() == 0 && this.whenZero != null) {
            return this.whenZero;
        }
        //
        //  We need to consider scaling here!
        //
        double pow = Math.pow(10d, getScale());
        double theValue = value.doubleValue() * pow;
        return this.format.format(theValue);
    }

    public void setWhenMissing(String value) {
        this.whenMissing = value;
    }

    /**
     * "national" takes the zero digit the resources give for the locale the ICU data came from;
     * any other non-null value restores the ASCII zero.
     */
    public void setDigitShaping(String digitShape) {
        if (digitShape != null) {
            DecimalFormatSymbols symbols = this.format.getDecimalFormatSymbols();
            if ("national".equals(digitShape)) {
                ULocale locale = this.format.getLocale(ULocale.ACTUAL_LOCALE);
                String id = locale.toString();
                symbols.setZeroDigit(this.resources.getZeroDigit(id));
            }
            else {
                symbols.setZeroDigit('0');
            }
            this.format.setDecimalFormatSymbols(symbols);
        }
    }

    /**
     * Minimum and maximum fraction digits become equal, so decimalSize 2 prints 3 as "3.00" and
     * 3.456 as "3.46" under the format's rounding mode.
     */
    public void setDecimalSize(BigInteger decimalSize) {
        if (decimalSize != null) {
            format.setMinimumFractionDigits(decimalSize.intValue());
            format.setMaximumFractionDigits(decimalSize.intValue());
        }
    }

    /**
     * Sets the plain decimal separator from the first character; IcuCurrencyFormat overrides this
     * to set the monetary one.
     */
    public void setDecimalDelimiter(String decimalDelimiter) {
        if (decimalDelimiter!= null) {
            DecimalFormatSymbols formatSymbols = format.getDecimalFormatSymbols();
            formatSymbols.setDecimalSeparator(decimalDelimiter.charAt(0));
            format.setDecimalFormatSymbols(formatSymbols);
        }
    }

    public void setMaxDigits(BigInteger maxDigits) {
        if (maxDigits != null) {
            format.setMaximumSignificantDigits(maxDigits.intValue());
        }
    }

    public void setMinDigits(BigInteger minDigits) {
        if (minDigits != null) {
            format.setMinimumSignificantDigits(minDigits.intValue());
        }
    }

    /**
     * The pad goes after the prefix, between the sign or symbol and the digits.
     */
    public void setPaddingCharacter(String padChar) {
        if (padChar != null) {
            format.setPadCharacter(padChar.charAt(0));
            format.setPadPosition(DecimalFormat.PAD_AFTER_PREFIX);
        }
    }

    /**
     * A null scale keeps the current one.
     */
    public void setScale(Short scale) {
        if (scale != null) {
            this.scale = scale;
        }
    }

    int getScale() {
        return this.scale.intValue();
    }

    public void setUseGrouping(Boolean useGrouping) {
        if (useGrouping != null) {
            format.setGroupingUsed(useGrouping);
        }
    }

    public void setGroupDelimiter(String groupDelimiter) {
        if (groupDelimiter != null) {
            DecimalFormatSymbols formatSymbols = format.getDecimalFormatSymbols();
            formatSymbols.setGroupingSeparator(groupDelimiter.charAt(0));
            format.setDecimalFormatSymbols(formatSymbols);
        }
    }

    public void setGroupSize(BigInteger groupSize) {
        if (groupSize != null) {
            format.setGroupingSize(groupSize.intValue());
        }
    }

    public void setGroupSecondarySize(BigInteger groupSecondarySize) {
        if (groupSecondarySize != null) {
            format.setSecondaryGroupingSize(groupSecondarySize.intValue());
        }
    }

    /**
     * The text is applied as a whole localized pattern written with the locale's symbols, so it
     * resets what a pattern carries, such as affixes and digit counts set by earlier calls.
     */
    public void setWhenNegative(String negativePattern) {
        if (negativePattern != null) {
            format.applyLocalizedPattern(negativePattern);
        }
    }

    public void setWhenZero(String value) {
        this.whenZero = value;
    }

    /**
     * The argument uses the BigDecimal rounding constants; ROUND_UNNECESSARY leaves the format's
     * current mode in place instead of being applied.
     */
    public void setRoundingMode(int roundingMode) {
        if (roundingMode != BigDecimal.ROUND_UNNECESSARY)
            format.setRoundingMode(roundingMode);
    }

}
