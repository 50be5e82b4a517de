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
	 * @param sign
	 * @param useTrailingSign
	 * @param percentSymbol
	 */
	public void setPercentFormat(String sign,
			Boolean useTrailingSign, String percentSymbol) {

		DecimalFormatSymbols dfs = getFormat().getDecimalFormatSymbols();

		// A null sign falls back to the locale minus sign, and a null symbol to the locale percent
		// symbol.
		sign = sign == null ? dfs.getMinusSign() + "" : sign;
		percentSymbol = percentSymbol == null ? dfs.getPercent() + "" : percentSymbol;
		useTrailingSign = useTrailingSign == null ? false : useTrailingSign;

		setNegativeFormat(sign, useTrailingSign, percentSymbol);
		setPositiveFormat(percentSymbol);
	}

	/**
	 * Set percentformat for negative numbers
	 * 
	 * @param sign
	 * @param useTrailingSign
	 * @param percentSymbol
	 */
	private void setNegativeFormat(String sign,
			Boolean useTrailingSign, String percentSymbol) {
		String negativePrefix = "";
		String negativeSuffix = "";

		// The "()" marker wraps negatives in parentheses with the symbol inside, so -0.05 with symbol
		// "%" shows as "(5%)".
		if ("()".equals(sign)) {

			negativePrefix += ("(");
			negativeSuffix += ( percentSymbol + ")");
		} else {
			// When true, the sign goes after the digits and before the symbol, as in "5-%";
			// otherwise it leads, as in "-5%".
			if (useTrailingSign) {
				negativeSuffix += (sign);
			} else {
				negativePrefix += (sign);
			}

			negativeSuffix += (percentSymbol);
		}
		getFormat().setNegativePrefix(negativePrefix);
		getFormat().setNegativeSuffix(negativeSuffix);
	}

	/**
	 * Set percentFormat for positive numbers
	 * 
	 * @param percentSymbol
	 */
	private void setPositiveFormat(String percentSymbol) {
		getFormat().setPositiveSuffix(percentSymbol);
		getFormat().setPositivePrefix("");
	}

}
