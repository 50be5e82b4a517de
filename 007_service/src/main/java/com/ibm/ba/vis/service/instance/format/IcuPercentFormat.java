package com.ibm.ba.vis.service.instance.format;

import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.NumberFormat;

import java.util.Locale;

/**
 * A percent-format instance
 */
public class IcuPercentFormat extends IcuDecimalFormat {
	public IcuPercentFormat(Locale locale, I18NResources i18nResources) {
		super((DecimalFormat) NumberFormat.getPercentInstance(locale),
				i18nResources);
	}

	/**
	 * Sets the percentFormat of IcuPercentFormat
	 * 
	 * @param percentSign
	 * @param showOriginalCurrencyAfterValue
	 * @param shortCurrencyCode
	 */
	public void setPercentFormat(String percentSign,
			Boolean showOriginalCurrencyAfterValue, String shortCurrencyCode) {

		DecimalFormatSymbols dfs = getFormat().getDecimalFormatSymbols();

		String shortPercentCode = shortCurrencyCode;

		// A null sign falls back to the locale minus sign, and a null code to the locale percent
		// symbol.
		percentSign = percentSign == null ? dfs.getMinusSign() + "" : percentSign;
		shortPercentCode = shortPercentCode == null ? dfs.getPercent() + "" : shortPercentCode;
		showOriginalCurrencyAfterValue = showOriginalCurrencyAfterValue == null ? false : showOriginalCurrencyAfterValue;

		setNegativeFormat(percentSign, showOriginalCurrencyAfterValue, shortPercentCode);
		setPositiveFormat(shortPercentCode);
	}

	/**
	 * Set percentformat for negative numbers
	 * 
	 * @param percentSign
	 * @param showOriginalCurrencyAfterValue
	 * @param shortCurrencyCode
	 */
	private void setNegativeFormat(String percentSign,
			Boolean showOriginalCurrencyAfterValue, String shortCurrencyCode) {
		String negativePrefix = "";
		String negativeSuffix = "";

		// The "()" marker wraps negatives in parentheses with the code inside, so -0.05 with code
		// "%" shows as "(5%)".
		if ("()".equals(percentSign)) {

			negativePrefix += ("(");
			negativeSuffix += ( shortCurrencyCode + ")");
		} else {
			// When true, the sign goes after the digits and before the code, as in "5-%";
			// otherwise it leads, as in "-5%".
			if (showOriginalCurrencyAfterValue) {
				negativeSuffix += (percentSign);
			} else {
				negativePrefix += (percentSign);
			}

			negativeSuffix += (shortCurrencyCode);
		}
		getFormat().setNegativePrefix(negativePrefix);
		getFormat().setNegativeSuffix(negativeSuffix);
	}

	/**
	 * Set percentFormat for positive numbers
	 * 
	 * @param shortCurrencyCode
	 */
	private void setPositiveFormat(String shortCurrencyCode) {
		getFormat().setPositiveSuffix(shortCurrencyCode);
		getFormat().setPositivePrefix("");
	}

}
