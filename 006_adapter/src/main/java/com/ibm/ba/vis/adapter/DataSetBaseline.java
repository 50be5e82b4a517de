/*
 * Describes a baseline of a data set field: its position and position type, line style, weight and
 * colour, label, and optional caption orientation.
 */
package com.ibm.ba.vis.adapter;

import java.math.BigDecimal;

public interface DataSetBaseline
{
	String  getPositionType();
	String getLineStyle();
	String getLineWeight();
	String getLineColor();
	BigDecimal getPosition();
	String getLabel();

	boolean hasCaption();
	String getCaptionOrientation();
}
