/*
 * Wraps an optional stored data format and hands out number, currency or percent format proxies on
 * demand. Each getter tolerates a null wrapped format or a missing sub-format by returning null. A
 * new proxy is built on every call, so results are never shared or cached.
 */
package com.ibm.ba.vis.service.instance._2;

import com.ibm.ba.vis.service.instance.InstanceCurrencyFormat;
import com.ibm.ba.vis.service.instance.InstanceDataFormat;
import com.ibm.ba.vis.service.instance.InstanceNumberFormat;
import com.ibm.ba.vis.service.instance.InstancePercentFormat;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.DataFormat;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.DataFormat.CurrencyFormat;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.DataFormat.NumberFormat;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._2.DataFormat.PercentFormat;

class VisualizationInstanceDataFormatProxy implements InstanceDataFormat {
	/**
	 * This may be null, because instance and row data formats are wrapped without checking, and
	 * each getter guards against it.
	 */
	private final DataFormat dataFormat;
	
	VisualizationInstanceDataFormatProxy(DataFormat dataFormat) {
		this.dataFormat = dataFormat;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceDataFormat#getNumberFormat()
	 */
	@Override
	public InstanceNumberFormat getNumberFormat() {
		if (dataFormat != null) {
			NumberFormat format = dataFormat.getNumberFormat();
			if (format != null) {
				// Each call returns a fresh proxy, so two calls give distinct objects over the
				// same stored format.
				return new VisualizationInstanceNumberFormatProxy(format);
			}
		}
		// Null means no number format; the currency and percent getters follow the same rule.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceDataFormat#getCurrencyFormat()
	 */
	@Override
	public InstanceCurrencyFormat getCurrencyFormat() {
		if (dataFormat != null) {
			CurrencyFormat format = dataFormat.getCurrencyFormat();
			if (format != null) {
				return new VisualizationInstanceCurrencyFormatProxy(format);
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ba.vis.service.instance.InstanceDataFormat#getPercentFormat()
	 */
	@Override
	public InstancePercentFormat getPercentFormat() {
		if (dataFormat != null) {
			PercentFormat format = dataFormat.getPercentFormat();
			if (format != null) {
				return new VisualizationInstancePercentFormatProxy(format);
			}
		}
		return null;
	}
}
