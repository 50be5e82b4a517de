/*
 * Adapts a chart instance DataFormat element to InstanceDataFormat by handing out typed wrappers
 * for its number, currency and percent sub-formats. Each getter reads the sub-format on every call
 * and builds a new proxy, so two calls give equal content but different objects.
 */
package com.ibm.ba.vis.service.instance._1;

import com.ibm.ba.vis.service.instance.InstanceCurrencyFormat;
import com.ibm.ba.vis.service.instance.InstanceDataFormat;
import com.ibm.ba.vis.service.instance.InstanceNumberFormat;
import com.ibm.ba.vis.service.instance.InstancePercentFormat;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._1.DataFormat;

/**
 * class ChartInstanceDataFormatProxy
 * Proxy for ChartInstance DataFormat
 * @see com.ibm.xmlns.prod.ba.visbundle.chartinstance._1.DataFormat
 * 
 */
class ChartInstanceDataFormatProxy implements InstanceDataFormat {
	
	/**
	 * Source element shared by all three getters; it must be non-null for any getter to work.
	 */
	private final DataFormat dataFormat;

	ChartInstanceDataFormatProxy(DataFormat dataFormat) {
		this.dataFormat = dataFormat;
	}
	
	// @see com.ibm.ba.vis.service.instance.InstanceDataFormat#getNumberFormat()
	@Override
	public InstanceNumberFormat getNumberFormat() {
		DataFormat.NumberFormat format = dataFormat.getNumberFormat();
		// Null, not an empty wrapper, is the signal that this data format has no number section,
		// so callers can tell which format type applies.
		return (format != null) ? new ChartInstanceNumberFormatProxy(format) : null;
	}

	// @see com.ibm.ba.vis.service.instance.InstanceDataFormat#getCurrencyFormat()
	@Override
	public InstanceCurrencyFormat getCurrencyFormat() {
		DataFormat.CurrencyFormat format = dataFormat.getCurrencyFormat();
		// Same rule as the number format: an absent currency section yields null.
		return (format != null) ? new ChartInstanceCurrencyFormatProxy(format) : null;
	}

	// @see com.ibm.ba.vis.service.instance.InstanceDataFormat#getPercentFormat()
	@Override
	public InstancePercentFormat getPercentFormat() {
		DataFormat.PercentFormat format = dataFormat.getPercentFormat();
		// Same rule again: an absent percent section yields null.
		return (format != null) ? new ChartInstancePercentFormatProxy(format) : null;
	}
}
