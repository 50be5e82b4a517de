package com.ibm.ba.flint.spark;

import java.util.Optional;

import org.apache.spark.SparkEnv;

/**
 * A component that lives as long as a SparkEnv. Implementations are found with ServiceLoader
 * (META-INF/services/com.ibm.ba.flint.spark.SparkEnvComponent) and need a no-argument constructor.
 */
public interface SparkEnvComponent {

  void initialize(SparkEnv env);

  void terminate();

  /**
   * The initialized component of exactly this class in the given environment, empty when the
   * environment is null or not extended.
   */
  static <T extends SparkEnvComponent> Optional<T> get(SparkEnv env, Class<T> type) {
    if (env instanceof ExtendedSparkEnv) {
      return ((ExtendedSparkEnv) env).getComponent(type);
    }
    return Optional.empty();
  }
}
