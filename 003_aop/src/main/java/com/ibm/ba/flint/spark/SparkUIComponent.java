package com.ibm.ba.flint.spark;

import org.apache.spark.ui.SparkUI;

/**
 * A component that lives as long as a SparkUI. Implementations are found with ServiceLoader
 * (META-INF/services/com.ibm.ba.flint.spark.SparkUIComponent) and need a no-argument constructor.
 */
public interface SparkUIComponent {

  void initialize(SparkUI ui);

  void terminate();
}
