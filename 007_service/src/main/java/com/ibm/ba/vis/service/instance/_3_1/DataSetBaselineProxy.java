/*
 * Exposes one chart-instance baseline element as a DataSetBaseline, reading every value from the
 * wrapped element on each call with no copying or caching. Position, label and caption are
 * optional child elements, so their getters return null when the child is missing instead of
 * failing.
 */
package com.ibm.ba.vis.service.instance._3_1;

import com.ibm.ba.vis.adapter.DataSetBaseline;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.Baselines.Baseline;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.Baselines.Baseline.BaselineCaption;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.Baselines.Baseline.BaselineLabel;
import com.ibm.xmlns.prod.ba.visbundle.chartinstance._3_1.Baselines.Baseline.BaselinePosition;

import java.math.BigDecimal;

public class DataSetBaselineProxy implements DataSetBaseline
{
  private final Baseline baseline;

  /**
   * Package-private, so only code in this package, such as the field proxies' getBaselines, can
   * create these wrappers.
   */
  DataSetBaselineProxy(Baseline baseline)
  {
    this.baseline = baseline;
  }

  public String getPositionType()
  {
    return baseline.getBaselinePositionType();
  }

  public String getLineStyle()
  {
    return baseline.getLineStyle().value();
  }

  public String getLineWeight()
  {
    return baseline.getLineWeight();
  }

  public String getLineColor()
  {
    return baseline.getLineColor();
  }

  /**
   * Returns null when the baseline has no position child, otherwise that child's numeric value.
   */
  public BigDecimal getPosition()
  {
    BaselinePosition position = baseline.getBaselinePosition();
    return position != null ? position.getValue() : null;
  }
  
  public String getLabel()
  {
    BaselineLabel label = baseline.getBaselineLabel();
    return label != null ? label.getValue() : null;    
  }

  /**
   * True only when a caption child exists; getCaptionOrientation returns null in exactly the case
   * where this is false.
   */
  public boolean hasCaption()
  {
    return baseline.getBaselineCaption() != null;
  }

  public String getCaptionOrientation()
  {
    BaselineCaption caption = baseline.getBaselineCaption();
    return caption != null ? caption.getOrientation() : null;
  }

}
