/*
 * Stand-in for the maker's locale toolkit (not served): answers from ICU's locale and currency
 * data. A locale id takes the place of the toolkit's numeric LCID.
 */
package com.norbevia.i18n;

import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.util.Currency;
import com.ibm.icu.util.ULocale;

import java.util.Locale;

public class ToolkitResources
{
	/**
	 * The English display symbol of an ISO 4217 code, e.g. "$" for USD; null for an unknown code.
	 */
	public static String getSymbolForCurrencyCode(String currencyCode) {
		if (currencyCode == null || !Currency.isAvailable(currencyCode, null, null)) {
			return null;
		}
		return Currency.getInstance(currencyCode).getSymbol(ULocale.ENGLISH);
	}

	public static Character getZeroDigit(String localeID) {
		return DecimalFormatSymbols.getInstance(new ULocale(localeID)).getZeroDigit();
	}

	/**
	 * The most likely full locale of a language, e.g. "en_Latn_US" for "en".
	 */
	public static String getLCIDForLocale(String locale) {
		return ULocale.addLikelySubtags(new ULocale(locale)).toString();
	}

	public static String getISOCurrencyCodeForLCID(String lcid) {
		return Currency.getInstance(new ULocale(lcid)).getCurrencyCode();
	}

	/**
	 * The locale of an id such as "en", "en-us" or "fr_CA".
	 */
	public static Locale getLocaleFromStringID(String id) {
		return Locale.forLanguageTag(id.replace('_', '-'));
	}
}
