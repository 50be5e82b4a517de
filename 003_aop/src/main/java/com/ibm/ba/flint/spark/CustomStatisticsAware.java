package com.ibm.ba.flint.spark;

import org.apache.spark.sql.catalyst.plans.logical.Statistics;

/**
 * A logical plan whose statistics can be set instead of computed.
 */
public interface CustomStatisticsAware {

  boolean isCustomStatsSet();

  Statistics getCustomStats();

  /** @param stats the statistics, null to clear them */
  void setCustomStats(Statistics stats);
}
