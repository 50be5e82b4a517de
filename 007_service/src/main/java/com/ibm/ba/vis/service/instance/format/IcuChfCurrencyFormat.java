/*
 * Currency format that sets a zero rounding increment on the shared ICU format before each call,
 * so the setting stays for later calls too.
 */
package com.ibm.ba.vis.service.instance.format;

import java.util.Locale;

public class IcuChfCurrencyFormat extends IcuCurrencyFormat {

    public IcuChfCurrencyFormat(Locale locale, I18NResources resources) {
        super(locale, resources);
    }
    
    @Override
    public String format(Number value) {
        // no rounding on CH currency
        getFormat().setRoundingIncrement(0d);
        return super.format(value);
    }

}
