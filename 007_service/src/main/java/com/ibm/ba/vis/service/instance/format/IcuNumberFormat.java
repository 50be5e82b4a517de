/*
 * Plain-number variant of IcuDecimalFormat built on the locale's number instance. It adds
 * negative-sign placement and scientific-notation settings, and these edit the shared ICU format.
 */
package com.ibm.ba.vis.service.instance.format;

import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.NumberFormat;

import java.math.BigInteger;
import java.util.Locale;

public class IcuNumberFormat extends IcuDecimalFormat {

    public IcuNumberFormat(Locale locale, I18NResources resources) {
        super((DecimalFormat) NumberFormat.getNumberInstance(locale), resources);
    }

    /**
     * A null sign takes the locale's minus sign, and a null flag means a leading sign. "()" gives
     * "(5)", a trailing sign gives "5-", otherwise "-5". Earlier negative affixes are replaced,
     * not merged.
     */
    public void setNegativeSign(String sign, Boolean useTrailingSign) {
        DecimalFormatSymbols symbols = getFormat().getDecimalFormatSymbols();
        sign = sign == null? Character.toString(symbols.getMinusSign()): sign;
        useTrailingSign = useTrailingSign == null ? Boolean.FALSE : useTrailingSign;
        String prefix = "";
        String suffix = "";
        if ("()".equals(sign)) {
            prefix = prefix + "(";
            suffix = suffix + ")";
        }
        else {
            if (useTrailingSign) {
                suffix = suffix + sign;
            }
            else {
                prefix = prefix + sign;
            }
        }
        getFormat().setNegativePrefix(prefix);
        getFormat().setNegativeSuffix(suffix);
    }

    public void setUseScientific(Boolean value) {
        if (value != null) {
            getFormat().setScientificNotation(value.booleanValue());
        }
    }

    /**
     * Sets only the maximum fraction digits of the format; the minimum is left alone.
     */
    public void setExponentSize(BigInteger value) {
        if (value != null) {
            getFormat().setMaximumFractionDigits(value.intValue());
        }
    }

    /**
     * The whole string is used, unlike the single-character delimiters, so a multi-character
     * separator can replace the default exponent symbol.
     */
    public void setExponentSymbol(String value) {
        if (value != null) {
            DecimalFormatSymbols symbols = getFormat().getDecimalFormatSymbols();
            symbols.setExponentSeparator(value);
            getFormat().setDecimalFormatSymbols(symbols);
        }
    }
    
}
