/*
 * Exposes a stored currency format through the InstanceCurrencyFormat interface by forwarding each
 * getter to the wrapped format object. No value is converted, defaulted or cached. Each call reads
 * the wrapped object at that moment, so whatever it holds, including null, reaches the caller
 * unchanged. Instances come from VisualizationInstanceDataFormatProxy.getCurrencyFormat, which
 * builds one only when a currency format is present.
 */
package com.ibm.ba.vis.service.instance._2;

import com.ibm.ba.vis.service.instance.InstanceCurrencyFormat;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.DataFormat.CurrencyFormat;

import java.math.BigInteger;

class VisualizationInstanceCurrencyFormatProxy implements InstanceCurrencyFormat {
	/**
	 * This must be non-null: the constructor stores it unchecked and every getter dereferences it.
	 */
	private final CurrencyFormat format;
	
	VisualizationInstanceCurrencyFormatProxy(CurrencyFormat format) {
		this.format = format;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceCurrencyFormat#getCurrencyCode()
	 */
	@Override
	public String getCurrencyCode() {
		// The code and the symbol are separate settings. useIntlSymbol and intlCurrencySymbol are
		// also passed through independently, and no choice is made between them here.
		return format.getCurrencyCode();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceCurrencyFormat#getCurrencySymbol()
	 */
	@Override
	public String getCurrencySymbol() {
		return format.getCurrencySymbol();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceCurrencyFormat#getWhenMissing()
	 */
	@Override
	public String getWhenMissing() {
		return format.getWhenMissing();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceCurrencyFormat#getMaxDigits()
	 */
	@Override
	public BigInteger getMaxDigits() {
		// Digit counts arrive as BigInteger and are not narrowed to int here, so any range limit
		// is left to the consumer.
		return format.getMaxDigits();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceCurrencyFormat#getMinDigits()
	 */
	@Override
	public BigInteger getMinDigits() {
		return format.getMinDigits();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceCurrencyFormat#getPaddingCharacter()
	 */
	@Override
	public String getPaddingCharacter() {
		return format.getPaddingCharacter();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceCurrencyFormat#getScale()
	 */
	@Override
	public Short getScale() {
		// Scale is a boxed Short, and unboxing it without a null check would throw if the stored
		// value is null.
		return format.getScale();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceCurrencyFormat#isUseGrouping()
	 */
	@Override
	public Boolean isUseGrouping() {
		// Boolean wrappers are returned as they are, with no default of false, so callers that
		// unbox them must first test for null.
		return format.isUseGrouping();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceCurrencyFormat#getGroupDelimiter()
	 */
	@Override
	public String getGroupDelimiter() {
		return format.getGroupDelimiter();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceCurrencyFormat#getGroupSize()
	 */
	@Override
	public BigInteger getGroupSize() {
		// Primary and secondary group sizes are read separately, and combining them into a
		// grouping pattern is left to the caller.
		return format.getGroupSize();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceCurrencyFormat#getGroupSecondarySize()
	 */
	@Override
	public BigInteger getGroupSecondarySize() {
		return format.getGroupSecondarySize();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceCurrencyFormat#getWhenNegative()
	 */
	@Override
	public String getWhenNegative() {
		// The texts for negative, zero and missing values are passed through without substitution.
		return format.getWhenNegative();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceCurrencyFormat#getWhenZero()
	 */
	@Override
	public String getWhenZero() {
		return format.getWhenZero();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceCurrencyFormat#getDecimalSize()
	 */
	@Override
	public BigInteger getDecimalSize() {
		return format.getDecimalSize();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceCurrencyFormat#getDecimalDelimiter()
	 */
	@Override
	public String getDecimalDelimiter() {
		return format.getDecimalDelimiter();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceCurrencyFormat#getDigitShaping()
	 */
	@Override
	public String getDigitShaping() {
		return format.getDigitShaping();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceCurrencyFormat#isUseIntlSymbol()
	 */
	@Override
	public Boolean isUseIntlSymbol() {
		return format.isUseIntlSymbol();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceCurrencyFormat#getSign()
	 */
	@Override
	public String getSign() {
		return format.getSign();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceCurrencyFormat#isUseTrailingSign()
	 */
	@Override
	public Boolean isUseTrailingSign() {
		// Trailing sign and trailing symbol are independent flags, and each is forwarded on its
		// own.
		return format.isUseTrailingSign();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceCurrencyFormat#getIntlCurrencySymbol()
	 */
	@Override
	public String getIntlCurrencySymbol() {
		return format.getIntlCurrencySymbol();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceCurrencyFormat#isUseTrailingSymbol()
	 */
	@Override
	public Boolean isUseTrailingSymbol() {
		return format.isUseTrailingSymbol();
	}

}
