/*
 * Currency formatting on the ICU DecimalFormat from the locale's currency instance. setCurrency
 * falls back to the symbol currently in the format, so a symbol installed earlier by
 * setCurrencyCode is the one it uses. It then resolves sign and symbol placement and writes both
 * the negative and the positive affixes. The delimiter overrides set the monetary separators,
 * which a currency pattern uses instead of the plain ones.
 */
package com.ibm.ba.vis.service.instance.format;

import com.norbevia.i18n.ToolkitResources;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.util.Currency;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class IcuCurrencyFormat extends IcuDecimalFormat {

    public IcuCurrencyFormat(Locale locale, I18NResources resources) {
        super((DecimalFormat)NumberFormat.getCurrencyInstance(locale), resources);
    }

    /**
     * A null or empty symbol takes the format's current one. If that is also empty or the generic
     * currency sign, the currency is looked up from the locale's language through its LCID, and
     * its symbol is used. With no trailing-symbol choice given, the locale's layout decides: zero
     * formatted as "0,00 €" starts with "0", so the symbol trails, while "$0.00" puts it in front.
     */
    public void setCurrency(String sign, Boolean useTrailingSign, String currencySymbol, Boolean useTrailingSymbol) {
        DecimalFormatSymbols symbols = getFormat().getDecimalFormatSymbols();
        if (currencySymbol == null || currencySymbol.length() <= 0) {
            currencySymbol = symbols.getCurrencySymbol();
        }
        if (currencySymbol == null || currencySymbol.length() <= 0 || currencySymbol.equals("\u00A4")) {
            String lcid = ToolkitResources.getLCIDForLocale(symbols.getLocale().getLanguage());
            String currencyCode = ToolkitResources.getISOCurrencyCodeForLCID(lcid);
            symbols.setCurrency(Currency.getInstance(currencyCode));
            currencySymbol = Currency.getInstance(currencyCode).getSymbol();
        }
        // Parameter resolution...
        useTrailingSign = useTrailingSign == null? Boolean.FALSE: useTrailingSign;
        if (useTrailingSymbol == null) {
            NumberFormat nf = NumberFormat.getCurrencyInstance(symbols.getLocale());
            useTrailingSymbol = nf.format(0L).startsWith("0");
        }
        setNegativeFormat(sign, useTrailingSign, currencySymbol, useTrailingSymbol);
        setPositiveFormat(currencySymbol, useTrailingSymbol);
    }

    @Override
    public void setDecimalDelimiter(String decimalDelimiter) {
        // Only the first character is used; a null delimiter leaves the separator unchanged, and
        // the edited symbols are written back.
        if (decimalDelimiter != null) {
            DecimalFormatSymbols formatSymbols = getFormat().getDecimalFormatSymbols();
            formatSymbols.setMonetaryDecimalSeparator(decimalDelimiter.charAt(0));
            getFormat().setDecimalFormatSymbols(formatSymbols);
        }
    }

    @Override
    public void setGroupDelimiter(String groupDelimiter) {
        // Same as the decimal delimiter, for the monetary grouping separator.
        if (groupDelimiter != null) {
            DecimalFormatSymbols formatSymbols = getFormat().getDecimalFormatSymbols();
            formatSymbols.setMonetaryGroupingSeparator(groupDelimiter.charAt(0));
            getFormat().setDecimalFormatSymbols(formatSymbols);
        }
    }
    
    /**
     * A "()" sign wraps the amount in parentheses with the symbol inside, on its own side; any
     * other sign is placed by the two trailing flags. With sign "-" and symbol "€": both trailing
     * gives "5€-", neither gives "-€5", only the sign trailing gives "€5-", and only the symbol
     * trailing gives "-5€". The flags are unboxed, so setCurrency makes them non-null first.
     */
    private void setNegativeFormat(String sign, Boolean useTrailingSign, String currencySymbol, Boolean useTrailingSymbol) {
        String prefix = getFormat().getNegativePrefix();
        String suffix = getFormat().getNegativeSuffix();
        if (sign != null) {
            if ("()".equals(sign)) {
                if (useTrailingSymbol) {
                    prefix = "(";
                    suffix = currencySymbol + ")";
                }
                else {
                    prefix = "(" + currencySymbol;
                    suffix = ")";
                }
            }
            else {
                if (useTrailingSign && useTrailingSymbol) {
                    prefix = "";
                    suffix = currencySymbol + sign;
                }
                else if (!useTrailingSign && !useTrailingSymbol) {
                    prefix = sign + currencySymbol;
                    suffix = "";
                }
                else if (useTrailingSign && !useTrailingSymbol) {
                    prefix = currencySymbol;
                    suffix = sign;
                }
                else {
                    prefix = sign;
                    suffix = currencySymbol;
                }
            }
        }
        else {
            // With no sign, the locale's affixes are kept with the given symbol swapped in for the
            // format's own, and only a trailing symbol is moved. If
            // the prefix lacks the symbol, substringBefore keeps it whole; a suffix that already
            // holds it keeps it once.
            String formatSymbol = getFormat().getDecimalFormatSymbols().getCurrencySymbol();
            prefix = StringUtils.replace(prefix, formatSymbol, currencySymbol);
            suffix = StringUtils.replace(suffix, formatSymbol, currencySymbol);
            if (useTrailingSymbol) {
                prefix = StringUtils.substringBefore(prefix, currencySymbol);
                suffix = suffix.contains(currencySymbol) ? suffix : currencySymbol + suffix;
            }
        }
        // These affixes replace the negative prefix and suffix outright.
        getFormat().setNegativePrefix(prefix);
        getFormat().setNegativeSuffix(suffix);
    }

    /**
     * The symbol goes right next to the digits with no space, e.g. "€5" or "5€", whatever spacing
     * the locale pattern had.
     */
    private void setPositiveFormat(String currencySymbol, Boolean useTrailingSymbol) {
        if (useTrailingSymbol) {
            getFormat().setPositivePrefix("");
            getFormat().setPositiveSuffix(currencySymbol);
        }
        else {
            getFormat().setPositivePrefix(currencySymbol);
            getFormat().setPositiveSuffix("");
        }
    }

    /**
     * Null or empty codes are ignored. A symbol known to the resources is installed and the
     * format's currency is set from the ISO code. Otherwise the code text itself, e.g. "XYZ",
     * becomes the symbol.
     */
    public void setCurrencyCode(String currencyCode) {
        if (StringUtils.isNotEmpty(currencyCode)) {
            DecimalFormatSymbols symbols = getFormat().getDecimalFormatSymbols();
            String symbol = getResources().getSymbolForCurrencyCode(currencyCode);
            if (symbol != null) {
                symbols.setCurrencySymbol(symbol);
                getFormat().setCurrency(Currency.getInstance(currencyCode));
            }
            else {
                symbols.setCurrencySymbol(currencyCode);
            }
            getFormat().setDecimalFormatSymbols(symbols);
        }
    }
    
}
