/*
 * Exposes a stored percent format through the InstancePercentFormat interface by forwarding each
 * getter to the wrapped format object. Nothing is converted, defaulted or cached, so nulls and
 * boxed values reach the caller exactly as stored.
 * VisualizationInstanceDataFormatProxy.getPercentFormat builds this proxy only when a percent
 * format is present.
 */
package com.ibm.ba.vis.service.instance._2;

import com.ibm.ba.vis.service.instance.InstancePercentFormat;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.DataFormat.PercentFormat;

import java.math.BigInteger;

class VisualizationInstancePercentFormatProxy implements InstancePercentFormat {
	/**
	 * This must be non-null: it is stored unchecked and dereferenced by every getter.
	 */
	private final PercentFormat format;
	
	VisualizationInstancePercentFormatProxy(PercentFormat format) {
		this.format = format;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstancePercentFormat#getWhenMissing()
	 */
	@Override
	public String getWhenMissing() {
		return format.getWhenMissing();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstancePercentFormat#getMaxDigits()
	 */
	@Override
	public BigInteger getMaxDigits() {
		// Digit limits arrive as BigInteger and are neither narrowed nor compared here.
		return format.getMaxDigits();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstancePercentFormat#getMinDigits()
	 */
	@Override
	public BigInteger getMinDigits() {
		return format.getMinDigits();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstancePercentFormat#getPaddingCharacter()
	 */
	@Override
	public String getPaddingCharacter() {
		return format.getPaddingCharacter();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstancePercentFormat#getScale()
	 */
	@Override
	public Short getScale() {
		// Scale is a boxed Short, and unboxing it without a null test would throw if the stored
		// value is null.
		return format.getScale();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstancePercentFormat#isUseGrouping()
	 */
	@Override
	public Boolean isUseGrouping() {
		// The Boolean wrapper is forwarded as it is, with no default of false.
		return format.isUseGrouping();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstancePercentFormat#getGroupDelimiter()
	 */
	@Override
	public String getGroupDelimiter() {
		return format.getGroupDelimiter();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstancePercentFormat#getGroupSize()
	 */
	@Override
	public BigInteger getGroupSize() {
		return format.getGroupSize();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstancePercentFormat#getGroupSecondarySize()
	 */
	@Override
	public BigInteger getGroupSecondarySize() {
		// The secondary group size is forwarded on its own and is not derived from the primary
		// size.
		return format.getGroupSecondarySize();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstancePercentFormat#getWhenNegative()
	 */
	@Override
	public String getWhenNegative() {
		// The texts for negative and zero values are passed through unchanged.
		return format.getWhenNegative();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstancePercentFormat#getWhenZero()
	 */
	@Override
	public String getWhenZero() {
		return format.getWhenZero();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstancePercentFormat#getDecimalSize()
	 */
	@Override
	public BigInteger getDecimalSize() {
		return format.getDecimalSize();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstancePercentFormat#getDecimalDelimiter()
	 */
	@Override
	public String getDecimalDelimiter() {
		return format.getDecimalDelimiter();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstancePercentFormat#getDigitShaping()
	 */
	@Override
	public String getDigitShaping() {
		return format.getDigitShaping();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstancePercentFormat#getPercentScale()
	 */
	@Override
	public Number getPercentScale() {
		// Percent scale is typed as a general Number, so callers must not assume a particular
		// subclass such as Integer or BigDecimal.
		return format.getPercentScale();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstancePercentFormat#getSign()
	 */
	@Override
	public String getSign() {
		// The sign text and the trailing-sign flag are forwarded separately, and placing the sign
		// is left to the consumer.
		return format.getSign();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstancePercentFormat#isUseTrailingSign()
	 */
	@Override
	public Boolean isUseTrailingSign() {
		return format.isUseTrailingSign();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstancePercentFormat#getPercentSymbol()
	 */
	@Override
	public String getPercentSymbol() {
		// The percent symbol is forwarded as stored, with no fallback when it is absent.
		return format.getPercentSymbol();
	}

}
