package com.ibm.ba.flint.aop.spark;

import com.ibm.ba.flint.spark.SparkEnvComponent;
import com.ibm.ba.flint.spark.SparkUIComponent;

import org.apache.spark.SparkEnv;
import org.apache.spark.ui.SparkUI;

/**
 * Test component (registered in the test's META-INF/services): records what it was initialized with and whether it
 * was terminated.
 */
public class RecordingComponent implements SparkEnvComponent, SparkUIComponent {

  volatile Object initializedWith;
  volatile boolean terminated;

  @Override
  public void initialize(SparkEnv env) {
    initializedWith = env;
  }

  @Override
  public void initialize(SparkUI ui) {
    initializedWith = ui;
  }

  @Override
  public void terminate() {
    terminated = true;
  }
}
