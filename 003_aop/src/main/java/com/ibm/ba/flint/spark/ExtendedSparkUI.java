package com.ibm.ba.flint.spark;

import java.util.Optional;

import org.apache.spark.ui.SparkUI;

/**
 * Mixed into SparkUI: the UI holds its initialized {@link SparkUIComponent}s.
 */
public interface ExtendedSparkUI {

  void discoverAndInitializeComponents(SparkUI ui);

  void terminateComponentsQuietly();

  <T extends SparkUIComponent> Optional<T> getComponent(Class<T> type);
}
