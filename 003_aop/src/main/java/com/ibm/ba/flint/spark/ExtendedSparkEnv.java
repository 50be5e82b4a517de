package com.ibm.ba.flint.spark;

import java.util.Optional;

import org.apache.spark.SparkEnv;

/**
 * Mixed into SparkEnv: the environment holds its initialized {@link SparkEnvComponent}s.
 */
public interface ExtendedSparkEnv {

  void discoverAndInitializeComponents(SparkEnv env);

  void terminateComponentsQuietly();

  <T extends SparkEnvComponent> Optional<T> getComponent(Class<T> type);
}
