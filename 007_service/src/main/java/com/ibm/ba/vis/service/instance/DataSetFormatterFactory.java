/*
 * Builds a concrete Format from an InstanceDataFormat. The first non-null of its number, currency
 * and percent parts picks an Icu number, currency (or CHF variant) or percent format. That format
 * is created with the locale and the factory's I18NResources, then given every setting of the
 * chosen part plus the caller's rounding mode. The resources object is fixed at construction and
 * shared by every format this factory builds. Each call returns a new format object, and nothing
 * is cached between calls.
 */
package com.ibm.ba.vis.service.instance;

import com.ibm.ba.vis.service.instance.format.Format;
import com.ibm.ba.vis.service.instance.format.I18NResources;
import com.ibm.ba.vis.service.instance.format.IcuChfCurrencyFormat;
import com.ibm.ba.vis.service.instance.format.IcuCurrencyFormat;
import com.ibm.ba.vis.service.instance.format.IcuNumberFormat;
import com.ibm.ba.vis.service.instance.format.IcuPercentFormat;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Turns an InstanceDataFormat into an Icu*Format with all of its settings copied. The public
 * constructor uses NorbeviaI18NResources for symbol and digit lookups.
 */
class DataSetFormatterFactory {
    
    /**
     * Besides being handed to each format, this is queried directly for the CHF symbol when the
     * currency variant is chosen.
     */
    private final I18NResources resources;

    public DataSetFormatterFactory() {
        resources = new NorbeviaI18NResources();
    }
    
    DataSetFormatterFactory(I18NResources resources) {
        this.resources = resources;
    }
    
    /**
     * Overload that asks for no rounding, ROUND_UNNECESSARY, the same mode a DataSetFormatter
     * starts with.
     */
    Format getFormat(final InstanceDataFormat dataFormat, final Locale locale) {
        return getFormat(dataFormat, locale, BigDecimal.ROUND_UNNECESSARY);
    }

    /**
     * Precedence is number, then currency, then percent. A data format that sets both a number and
     * a percent part therefore yields a number format, and one with none of the three set yields
     * null.
     */
    Format getFormat(final InstanceDataFormat dataFormat, final Locale locale, int roundingMode) {
        Format format = null;
        InstanceNumberFormat nFormat = dataFormat.getNumberFormat();
        if (nFormat != null) {
            format = buildNumberFormat(nFormat, locale, roundingMode);
        } else {
          InstanceCurrencyFormat cFormat = dataFormat.getCurrencyFormat(); 
            if (cFormat != null) {
                format = buildCurrencyFormat(cFormat, locale, roundingMode);
            } else {
                InstancePercentFormat pFormat = dataFormat.getPercentFormat();
                if (pFormat != null) {
                    format = buildPercentFormat(pFormat, locale, roundingMode);
                }
            }
            
        }
        return format;
    }

    /**
     * Getter values, nulls included, go straight to the setters, so the Icu format decides how an
     * unset option behaves. The sign and its trailing flag are set together in one call.
     */
    private Format buildNumberFormat(InstanceNumberFormat nFormat, Locale locale, int roundingMode) {
        IcuNumberFormat format = new IcuNumberFormat(locale, resources);
        format.setWhenMissing(nFormat.getWhenMissing());
        format.setNegativeSign(nFormat.getSign(), nFormat.isUseTrailingSign());
        format.setMaxDigits(nFormat.getMaxDigits());
        format.setMinDigits(nFormat.getMinDigits());
        format.setPaddingCharacter(nFormat.getPaddingCharacter());
        format.setScale(nFormat.getScale());
        format.setUseGrouping(nFormat.isUseGrouping());
        format.setGroupDelimiter(nFormat.getGroupDelimiter());
        format.setGroupSize(nFormat.getGroupSize());
        format.setGroupSecondarySize(nFormat.getGroupSecondarySize());
        format.setWhenNegative(nFormat.getWhenNegative());
        format.setWhenZero(nFormat.getWhenZero());
        format.setDecimalSize(nFormat.getDecimalSize());
        format.setDecimalDelimiter(nFormat.getDecimalDelimiter());
        format.setDigitShaping(nFormat.getDigitShaping());
        format.setUseScientific(nFormat.isUseScientific());
        format.setExponentSize(nFormat.getExponentSize());
        format.setExponentSymbol(nFormat.getExponentSymbol());
        format.setRoundingMode(roundingMode);

        return format;
    }

    private Format buildCurrencyFormat(InstanceCurrencyFormat cFormat, Locale locale, int roundingMode) {
        IcuCurrencyFormat format;
        //CHF is a special case
        String currencyCode = cFormat.getCurrencyCode();
        String currencySymbol = cFormat.getCurrencySymbol();
        // CHF is recognised by a currency code equal to CHF ignoring case, such as "chf", or by a
        // symbol equal, ignoring case, to the symbol the resources report for CHF. Either match
        // selects IcuChfCurrencyFormat, which is then configured exactly like the general currency
        // format.
        if ((currencyCode != null && "CHF".equalsIgnoreCase(currencyCode)) || 
            (currencySymbol != null && (resources.getSymbolForCurrencyCode("CHF")).equalsIgnoreCase(currencySymbol))) {
           format = new IcuChfCurrencyFormat(locale, resources);
        } else {
            format = new IcuCurrencyFormat(locale, resources);
        }
        
        format.setWhenMissing(cFormat.getWhenMissing());
        format.setMaxDigits(cFormat.getMaxDigits());
        format.setMinDigits(cFormat.getMinDigits());
        format.setPaddingCharacter(cFormat.getPaddingCharacter());
        format.setScale(cFormat.getScale());
        format.setUseGrouping(cFormat.isUseGrouping());
        format.setGroupDelimiter(cFormat.getGroupDelimiter());
        format.setGroupSize(cFormat.getGroupSize());
        format.setGroupSecondarySize(cFormat.getGroupSecondarySize());
        format.setWhenNegative(cFormat.getWhenNegative());
        format.setWhenZero(cFormat.getWhenZero());
        format.setDigitShaping(cFormat.getDigitShaping());
        format.setCurrencyCode(cFormat.getCurrencyCode());

        //The international symbol is not used unless requested
        Boolean useInternationSymbol = cFormat.isUseIntlSymbol() == null ? Boolean.FALSE : cFormat.isUseIntlSymbol();
        // A null flag counts as false. Both branches pass the sign, trailing-sign and
        // trailing-symbol settings the same way; only the symbol differs, getIntlCurrencySymbol
        // versus getCurrencySymbol.
        if (useInternationSymbol.booleanValue()) {
           format.setCurrency(cFormat.getSign(), cFormat.isUseTrailingSign(), cFormat.getIntlCurrencySymbol(), cFormat.isUseTrailingSymbol());
        } else {
            format.setCurrency(cFormat.getSign(), cFormat.isUseTrailingSign(), cFormat.getCurrencySymbol(), cFormat.isUseTrailingSymbol());
          }
        
        format.setDecimalSize(cFormat.getDecimalSize());
        format.setDecimalDelimiter(cFormat.getDecimalDelimiter());
        format.setRoundingMode(roundingMode);
        
        return format;
    }

    /**
     * Configured like the number format but without scientific options; the sign, trailing-sign
     * flag and percent symbol are set together by setPercentFormat.
     */
    private Format buildPercentFormat(InstancePercentFormat pFormat, Locale locale, int roundingMode){
        IcuPercentFormat format = new IcuPercentFormat(locale, resources);
        format.setWhenMissing(pFormat.getWhenMissing());
        format.setMaxDigits(pFormat.getMaxDigits());
        format.setMinDigits(pFormat.getMinDigits());
        format.setPaddingCharacter(pFormat.getPaddingCharacter());
        format.setScale(pFormat.getScale());
        format.setUseGrouping(pFormat.isUseGrouping());
        format.setGroupDelimiter(pFormat.getGroupDelimiter());
        format.setGroupSize(pFormat.getGroupSize());
        format.setGroupSecondarySize(pFormat.getGroupSecondarySize());
        format.setWhenNegative(pFormat.getWhenNegative());
        format.setWhenZero(pFormat.getWhenZero());
        format.setDecimalSize(pFormat.getDecimalSize());
        format.setDecimalDelimiter(pFormat.getDecimalDelimiter());
        format.setDigitShaping(pFormat.getDigitShaping());
        // This second setScale replaces the value taken from getScale a few lines up, so the
        // percent scale decides the result. A percent scale of 2.7 becomes 2 through shortValue,
        // and an absent one sets null even when getScale had a value.
        format.setScale(pFormat.getPercentScale() != null ? pFormat.getPercentScale().shortValue() : null);
        format.setPercentFormat(
                pFormat.getSign(),
                pFormat.isUseTrailingSign(),
                pFormat.getPercentSymbol());
        format.setRoundingMode(roundingMode);
        return format;
    }    

}
