package com.ibm.ba.flint.aop.spark;

import org.apache.spark.sql.SparkSession;

/**
 * A local Spark session on loopback for the tests.
 */
final class LocalSpark {

  private LocalSpark() {}

  static SparkSession start(boolean ui) {
    // getOrCreate returns a running session if there is one, so spark.ui.enabled only applies when
    // no session is running.
    return SparkSession.builder().master("local[2]").appName("flint test")
        .config("spark.driver.host", "127.0.0.1").config("spark.driver.bindAddress", "127.0.0.1")
        .config("spark.ui.enabled", ui).config("spark.ui.port", "0")
        .config("spark.sql.shuffle.partitions", "2").getOrCreate();
  }
}
