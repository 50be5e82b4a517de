/*
 * Holds broadcast values by id in a concurrent map and is registered as a SparkEnvComponent.
 * Initialization does nothing, and terminate empties the map.
 */
package com.ibm.ba.flint.aop.spark;

import com.ibm.ba.flint.spark.SparkEnvComponent;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.spark.SparkEnv;

public class LocalBroadcastValues implements SparkEnvComponent {

  private final ConcurrentHashMap<Long, Object> id2Value = new ConcurrentHashMap<>();

  @Override
  public void initialize(SparkEnv env) {}

  @Override
  public void terminate() {
    this.clearValues();
  }

  public Object getValue(long id) {
    return this.id2Value.get(id);
  }

  public void putValue(long id, Object value) {
    this.id2Value.put(id, value);
  }

  /**
   * True only when an entry for the id was present.
   */
  public boolean removeValue(long id) {
    return null != this.id2Value.remove(id);
  }

  void clearValues() {
    this.id2Value.clear();
  }
}
