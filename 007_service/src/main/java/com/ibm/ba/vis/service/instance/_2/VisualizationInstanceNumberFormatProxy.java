/*
 * Exposes a stored number format through the InstanceNumberFormat interface by forwarding each
 * getter to the wrapped format object. Nothing is converted, defaulted or cached, so each call
 * reflects the wrapped object at that moment and nulls reach the caller unchanged.
 * VisualizationInstanceDataFormatProxy.getNumberFormat builds this proxy only when a number format
 * is present.
 */
package com.ibm.ba.vis.service.instance._2;

import com.ibm.ba.vis.service.instance.InstanceNumberFormat;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.DataFormat.NumberFormat;

import java.math.BigInteger;

class VisualizationInstanceNumberFormatProxy implements InstanceNumberFormat {
	/**
	 * This must be non-null: it is stored unchecked and dereferenced by every getter.
	 */
	private final NumberFormat format;
	
	VisualizationInstanceNumberFormatProxy(NumberFormat format) {
		this.format = format;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getWhenMissing()
	 */
	@Override
	public String getWhenMissing() {
		// Missing-value text is forwarded as stored, and no placeholder is substituted here.
		return format.getWhenMissing();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getSign()
	 */
	@Override
	public String getSign() {
		return format.getSign();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#isUseTrailingSign()
	 */
	@Override
	public Boolean isUseTrailingSign() {
		// The boxed Boolean is returned as it is, and unboxing it without a null test would throw
		// when the setting is absent.
		return format.isUseTrailingSign();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getMaxDigits()
	 */
	@Override
	public BigInteger getMaxDigits() {
		// Digit limits are BigInteger and are not narrowed or compared here, so a minimum larger
		// than the maximum is passed on unchanged.
		return format.getMaxDigits();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getMinDigits()
	 */
	@Override
	public BigInteger getMinDigits() {
		return format.getMinDigits();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getPaddingCharacter()
	 */
	@Override
	public String getPaddingCharacter() {
		return format.getPaddingCharacter();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getScale()
	 */
	@Override
	public Short getScale() {
		// Scale is a boxed Short, and no default is applied to it.
		return format.getScale();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#isUseGrouping()
	 */
	@Override
	public Boolean isUseGrouping() {
		return format.isUseGrouping();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getGroupDelimiter()
	 */
	@Override
	public String getGroupDelimiter() {
		return format.getGroupDelimiter();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getGroupSize()
	 */
	@Override
	public BigInteger getGroupSize() {
		// Primary and secondary group sizes are forwarded separately, and neither the delimiter
		// nor isUseGrouping decides anything here.
		return format.getGroupSize();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getGroupSecondarySize()
	 */
	@Override
	public BigInteger getGroupSecondarySize() {
		return format.getGroupSecondarySize();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getWhenNegative()
	 */
	@Override
	public String getWhenNegative() {
		return format.getWhenNegative();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getWhenZero()
	 */
	@Override
	public String getWhenZero() {
		return format.getWhenZero();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getDecimalSize()
	 */
	@Override
	public BigInteger getDecimalSize() {
		return format.getDecimalSize();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getDecimalDelimiter()
	 */
	@Override
	public String getDecimalDelimiter() {
		// Decimal delimiter and decimal size are separate values, and neither is validated.
		return format.getDecimalDelimiter();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getDigitShaping()
	 */
	@Override
	public String getDigitShaping() {
		return format.getDigitShaping();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#isUseScientific()
	 */
	@Override
	public Boolean isUseScientific() {
		// The scientific notation settings (flag, exponent size and exponent symbol) are forwarded
		// independently. They are not checked against each other, so an exponent size may be set
		// while the flag is false.
		return format.isUseScientific();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getExponentSize()
	 */
	@Override
	public BigInteger getExponentSize() {
		return format.getExponentSize();
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceNumberFormat#getExponentSymbol()
	 */
	@Override
	public String getExponentSymbol() {
		return format.getExponentSymbol();
	}

}
