/*
 * Exposes a number-format element of a chart instance through InstanceNumberFormat by delegating
 * each getter to the wrapped element. It covers missing, zero and negative value text, sign
 * placement, digit limits and padding, scale, grouping with primary and secondary sizes, decimal
 * size and delimiter, digit shaping, and the scientific-notation settings. The scientific-notation
 * getters, use-scientific, exponent size and exponent symbol, appear only in this wrapper and not
 * in the currency or percent ones. Nothing is cached or converted, so a null attribute on the
 * element is returned as null, and later changes to the element show up on the next call.
 * Instances are created by ChartInstanceDataFormatProxy only when the number section exists.
 */
package com.ibm.ba.vis.service.instance._1;

import com.ibm.ba.vis.service.instance.InstanceNumberFormat;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._1.DataFormat;

import java.math.BigInteger;

/**
 * class ChartInstanceNumberFormatProxy
 * Proxy for ChartInstance NumberFormat
 * @see com.ibm.xmlns.prod.ba.visbundle.chartinstance._1.DataFormat.NumberFormat
 * 
 */
class ChartInstanceNumberFormatProxy implements InstanceNumberFormat {

	/**
	 * Backing element; it is never reassigned, so the proxy stays bound to one number format for
	 * its whole life.
	 */
	private final DataFormat.NumberFormat format;
	
	ChartInstanceNumberFormatProxy(DataFormat.NumberFormat format) {
		this.format = format;
	}

	// @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getWhenMissing()
	@Override
	public String getWhenMissing() {
		return format.getWhenMissing();
	}

	// @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getSign()
	@Override
	public String getSign() {
		return format.getSign();
	}

	// @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#isUseTrailingSign()
	@Override
	public Boolean isUseTrailingSign() {
		return format.isUseTrailingSign();
	}

	// @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getMaxDigits()
	@Override
	public BigInteger getMaxDigits() {
		// Digit limits are BigInteger, so callers that need an int must convert and guard against
		// values beyond int range.
		return format.getMaxDigits();
	}

	// @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getMinDigits()
	@Override
	public BigInteger getMinDigits() {
		return format.getMinDigits();
	}

	// @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getPaddingCharacter()
	@Override
	public String getPaddingCharacter() {
		return format.getPaddingCharacter();
	}

	// @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getScale()
	@Override
	public Short getScale() {
		return format.getScale();
	}

	// @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#isUseGrouping()
	@Override
	public Boolean isUseGrouping() {
		return format.isUseGrouping();
	}

	// @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getGroupDelimiter()
	@Override
	public String getGroupDelimiter() {
		return format.getGroupDelimiter();
	}

	// @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getGroupSize()
	@Override
	public BigInteger getGroupSize() {
		// The primary group size applies to the digits nearest the decimal point; the secondary
		// size, when set, applies to the groups further out.
		return format.getGroupSize();
	}

	// @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getGroupSecondarySize()
	@Override
	public BigInteger getGroupSecondarySize() {
		return format.getGroupSecondarySize();
	}

	// @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getWhenNegative()
	@Override
	public String getWhenNegative() {
		return format.getWhenNegative();
	}

	// @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getWhenZero()
	@Override
	public String getWhenZero() {
		return format.getWhenZero();
	}

	// @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getDecimalSize()
	@Override
	public BigInteger getDecimalSize() {
		return format.getDecimalSize();
	}

	// @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getDecimalDelimiter()
	@Override
	public String getDecimalDelimiter() {
		return format.getDecimalDelimiter();
	}

	// @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getDigitShaping()
	@Override
	public String getDigitShaping() {
		return format.getDigitShaping();
	}

	// @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#isUseScientific()
	@Override
	public Boolean isUseScientific() {
		// Null means the element leaves scientific notation unspecified; the two exponent getters
		// below only matter when this is true.
		return format.isUseScientific();
	}

	// @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getExponentSize()
	@Override
	public BigInteger getExponentSize() {
		return format.getExponentSize();
	}

	// @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getExponentSymbol()
	@Override
	public String getExponentSymbol() {
		return format.getExponentSymbol();
	}

}
