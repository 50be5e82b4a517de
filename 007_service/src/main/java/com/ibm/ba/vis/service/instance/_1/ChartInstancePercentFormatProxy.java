/*
 * Presents a percent-format element of a chart instance as an InstancePercentFormat, with each
 * getter forwarding to the wrapped element and passing its value through unchanged. Alongside the
 * shared digit, grouping, decimal and sign settings, it adds the percent scale and percent symbol.
 * It holds no state apart from the element reference.
 */
package com.ibm.ba.vis.service.instance._1;

import com.ibm.ba.vis.service.instance.InstancePercentFormat;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._1.DataFormat;

import java.math.BigInteger;

/**
 * Proxy-object for PercentFormat
 * @see com.ibm.xmlns.prod.ba.visbundle.chartinstance._1.DataFormat.PercentFormat
 */
class ChartInstancePercentFormatProxy implements InstancePercentFormat {
	
	/**
	 * The wrapped element; ChartInstanceDataFormatProxy supplies it only when it is non-null.
	 */
	private final DataFormat.PercentFormat format;
	
	ChartInstancePercentFormatProxy(DataFormat.PercentFormat format) {
		this.format = format;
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

	@Override
	public Short getScale() {
		return format.getScale();
	}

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

	/**
	 * Returned as the general Number type rather than a specific numeric class, so callers should
	 * read it through Number's conversion methods.
	 */
	@Override
	public Number getPercentScale() {
		return format.getPercentScale();
	}

	@Override
	public String getSign() {
		return format.getSign();
	}

	@Override
	public Boolean isUseTrailingSign() {
		return format.isUseTrailingSign();
	}

	/**
	 * Null when the element does not set a symbol; any fallback is left to the caller.
	 */
	@Override
	public String getPercentSymbol() {
		return format.getPercentSymbol();
	}

}
