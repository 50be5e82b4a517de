/*
 * Wraps a currency-format element of a chart instance's data format and exposes it through
 * InstanceCurrencyFormat. Each getter forwards straight to the wrapped element and returns its
 * value unchanged, including null for attributes that are not set. Beyond the digit, grouping,
 * decimal and sign settings it shares with the number and percent wrappers, it adds currency code,
 * currency symbol, international symbol and symbol placement. The wrapper holds no state of its
 * own, so values always reflect the element at the moment of each call.
 */
package com.ibm.ba.vis.service.instance._1;

import com.ibm.ba.vis.service.instance.InstanceCurrencyFormat;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._1.DataFormat;

import java.math.BigInteger;

/**
 * Proxy-object for CurrencyFormat
 * @see com.ibm.xmlns.prod.ba.visbundle.chartinstance._1.DataFormat.CurrencyFormat
 */
class ChartInstanceCurrencyFormatProxy implements InstanceCurrencyFormat {
	
	/**
	 * The wrapped element; every getter reads from it, so it must be non-null before any getter is
	 * called.
	 */
	private final DataFormat.CurrencyFormat format;
	
	/**
	 * ChartInstanceDataFormatProxy only calls this with a non-null format, which makes it return
	 * null rather than an empty wrapper when the currency section is absent.
	 */
	ChartInstanceCurrencyFormatProxy(DataFormat.CurrencyFormat format) {
		this.format = format;
	}

	@Override
	public String getCurrencyCode() {
		return format.getCurrencyCode();
	}

	@Override
	public String getCurrencySymbol() {
		return format.getCurrencySymbol();
	}

	@Override
	public String getWhenMissing() {
		return format.getWhenMissing();
	}

	@Override
	public BigInteger getMaxDigits() {
		return format.getMaxDigits();
	}

	@Override
	public BigInteger getMinDigits() {
		return format.getMinDigits();
	}

	@Override
	public String getPaddingCharacter() {
		return format.getPaddingCharacter();
	}

	/**
	 * Scale comes back as a boxed Short, so callers must allow for null.
	 */
	@Override
	public Short getScale() {
		return format.getScale();
	}

	/**
	 * Boxed Boolean: null means the flag is not set, which is distinct from false.
	 */
	@Override
	public Boolean isUseGrouping() {
		return format.isUseGrouping();
	}

	@Override
	public String getGroupDelimiter() {
		return format.getGroupDelimiter();
	}

	@Override
	public BigInteger getGroupSize() {
		return format.getGroupSize();
	}

	@Override
	public BigInteger getGroupSecondarySize() {
		return format.getGroupSecondarySize();
	}

	@Override
	public String getWhenNegative() {
		return format.getWhenNegative();
	}

	@Override
	public String getWhenZero() {
		return format.getWhenZero();
	}

	@Override
	public BigInteger getDecimalSize() {
		return format.getDecimalSize();
	}

	@Override
	public String getDecimalDelimiter() {
		return format.getDecimalDelimiter();
	}

	@Override
	public String getDigitShaping() {
		return format.getDigitShaping();
	}

	@Override
	public Boolean isUseIntlSymbol() {
		return format.isUseIntlSymbol();
	}

	@Override
	public String getSign() {
		return format.getSign();
	}

	@Override
	public Boolean isUseTrailingSign() {
		return format.isUseTrailingSign();
	}

	@Override
	public String getIntlCurrencySymbol() {
		return format.getIntlCurrencySymbol();
	}

	@Override
	public Boolean isUseTrailingSymbol() {
		return format.isUseTrailingSymbol();
	}

}
