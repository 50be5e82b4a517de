/*
 * Checks that a started session's SparkEnv and SparkUI are extended, that each hands
 * RecordingComponent the object it belongs to, and that stopping the session terminates the
 * component.
 */
package com.ibm.ba.flint.aop.spark;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ba.flint.spark.ExtendedSparkEnv;
import com.ibm.ba.flint.spark.ExtendedSparkUI;

import org.apache.spark.SparkEnv;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.ui.SparkUI;
import org.junit.jupiter.api.Test;

class ExtendedSparkLifecycleTest {

  @Test
  void sparkEnvInitializesComponentsAndTerminatesThemOnStop() {
    SparkSession spark = LocalSpark.start(false);
    SparkEnv env = SparkEnv.get();
    ExtendedSparkEnv extended = assertInstanceOf(ExtendedSparkEnv.class, env);
    // Both lookups call get() on the Optional, so a component that was not discovered fails the
    // test with NoSuchElementException.
    RecordingComponent component = extended.getComponent(RecordingComponent.class).get();
    LocalBroadcastValues values = extended.getComponent(LocalBroadcastValues.class).get();
    // A stored value shows that stopping also clears LocalBroadcastValues, beyond terminating
    // RecordingComponent.
    values.putValue(1, "value");
    assertSame(env, component.initializedWith);
    assertFalse(component.terminated);
    spark.stop();
    assertTrue(component.terminated);
    assertNull(values.getValue(1));
  }

  @Test
  void sparkUIInitializesComponentsAndTerminatesThemOnStop() {
    // The UI is enabled here because sparkContext().ui() is empty when spark.ui.enabled is false.
    SparkSession spark = LocalSpark.start(true);
    SparkUI ui = spark.sparkContext().ui().get();
    RecordingComponent component =
        assertInstanceOf(ExtendedSparkUI.class, ui).getComponent(RecordingComponent.class).get();
    assertSame(ui, component.initializedWith);
    assertFalse(component.terminated);
    spark.stop();
    assertTrue(component.terminated);
  }
}
