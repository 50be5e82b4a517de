/*
 * Implements I18NResources by forwarding currency-symbol and zero-digit lookups unchanged to the
 * static methods of ToolkitResources.
 */
package com.ibm.ba.vis.service.instance;

import com.norbevia.i18n.ToolkitResources;
import com.ibm.ba.vis.service.instance.format.I18NResources;

class NorbeviaI18NResources implements I18NResources {
    
    @Override
    public String getSymbolForCurrencyCode(String currencyCode) {
      return ToolkitResources.getSymbolForCurrencyCode(currencyCode);
    }
    
    @Override
    public Character getZeroDigit(String localeID) {
        return ToolkitResources.getZeroDigit(localeID);
    }    

}
