/*
 * Lookups for a currency code's symbol and a locale's zero digit.
 */
package com.ibm.ba.vis.service.instance.format;

public interface I18NResources {
    String getSymbolForCurrencyCode(String currencyCode);
    
    Character getZeroDigit(String locale);
}
