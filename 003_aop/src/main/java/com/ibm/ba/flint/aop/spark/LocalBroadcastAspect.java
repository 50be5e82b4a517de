/*
 * Short-circuits Spark broadcasts that are created with the local flag set. The value is put into
 * the LocalBroadcastValues component of the current SparkEnv under the broadcast id, and a
 * lightweight LocalBroadcast handle is returned that reads it back from there. Non-local
 * broadcasts go to the original BroadcastFactory. Unbroadcast with removeFromDriver in a local
 * master removes the stored entry instead of calling the factory. Every path that touches the
 * store needs LocalBroadcastValues registered and initialized as a SparkEnvComponent, or it
 * throws.
 */
package com.ibm.ba.flint.aop.spark;

import com.ibm.ba.flint.FlintRuntimeException;
import com.ibm.ba.flint.spark.SparkEnvComponent;

import java.io.Serializable;
import java.util.Optional;

import org.apache.spark.SparkEnv;
import org.apache.spark.broadcast.Broadcast;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.reflect.ClassTag;

@SuppressWarnings("rawtypes")
@Aspect
public class LocalBroadcastAspect {

  private static final Logger LOGGER = LoggerFactory.getLogger(LocalBroadcastAspect.class);

  /**
   * Resolves the store from whatever SparkEnv is current on this thread. The store is absent when
   * discovery skipped it or its initialize failed.
   */
  private static LocalBroadcastValues getLocalBroadcastValues() {
    final Optional<LocalBroadcastValues> localValues =
        SparkEnvComponent.get(SparkEnv.get(), LocalBroadcastValues.class);
    if (localValues.isPresent()) {
      return localValues.get();
    } else {
      throw new FlintRuntimeException(
          "A required Spark component, com.ibm.ba.flint.aop.spark.LocalBroadcastValues, was not found. "
              + "This may indicate a product configuration error. "
              + "Check the logs for components that failed to initialize.");
    }
  }

  private static boolean isLocalMode() {
    final SparkEnv env = SparkEnv.get();
    // An unset master counts as local. "local[4]" and "local-cluster[2,1,1024]" both start with
    // "local" and yield true, while "yarn" yields false.
    return env.conf().get("spark.master", "local").startsWith("local");
  }

  @Pointcut(
      "execution( public org.apache.spark.broadcast.Broadcast "
          + "org.apache.spark.broadcast.BroadcastFactory+.newBroadcast"
          + "(Object, boolean, long, scala.reflect.ClassTag) ) && args( value, isLocal, id, tag )")
  public void executeNewBroadcast(Object value, boolean isLocal, long id, ClassTag<?> tag) {}

  @Pointcut(
      "execution( public void org.apache.spark.broadcast.BroadcastFactory+.unbroadcast"
          + "(long, boolean, boolean) ) && args( id, removeFromDriver, blocking )")
  public void executeUnbroadcast(long id, boolean removeFromDriver, boolean blocking) {}

  @SuppressWarnings("unchecked")
  @Around("executeNewBroadcast(value, isLocal, id, tag)")
  public <T> Broadcast<T> aroundNewBroadcast(
      T value, boolean isLocal, long id, ClassTag<T> tag, ProceedingJoinPoint pjp)
      throws Throwable {
    // The choice follows the isLocal argument given to newBroadcast, not the master setting.
    if (isLocal) {
      LOGGER.trace("Creating LocalBroadcast [id={}]", id);
      final LocalBroadcastValues localValues = getLocalBroadcastValues();
      localValues.putValue(id, value);
      // The handle keeps only the id and tag. The value itself lives in the shared store under
      // that id.
      return new LocalBroadcast<>(id, tag);
    } else {
      LOGGER.trace("Creating TorrentBroadcast [id={}]", id);
      return (Broadcast<T>) pjp.proceed();
    }
  }

  @Around("executeUnbroadcast(id, removeFromDriver, blocking)")
  public void aroundUnbroadcast(
      long id, boolean removeFromDriver, boolean blocking, ProceedingJoinPoint pjp)
      throws Throwable {
    // Otherwise the factory runs, for example for a non-local master or when removeFromDriver is
    // false.
    if (isLocalMode() && removeFromDriver) {
      LOGGER.trace("Unbroadcasting from driver [id={}]", id);
      LocalBroadcastAspect.getLocalBroadcastValues().removeValue(id);
    } else {
      pjp.proceed();
    }
  }

  public static class LocalBroadcast<T> extends Broadcast<T> implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Transient, so a deserialized handle starts with null and loads the value from the store
     * reached through its own JVM's SparkEnv.
     */
    private transient T value = null;

    public LocalBroadcast(long id, ClassTag<T> tag) {
      super(id, tag);
    }

    /**
     * Destroy clears the cache and removes the stored value, so later reads of this id get null.
     */
    public void doDestroy(boolean blocking) {
      this.value = null;
      LocalBroadcastAspect.getLocalBroadcastValues().removeValue(this.id());
      LocalBroadcastAspect.LOGGER.trace("Destroyed LocalBroadcast [id={}]", this.id());
    }

    /**
     * Unpersist drops only the cached reference. The stored value remains, and the next getValue
     * reloads it.
     */
    public void doUnpersist(boolean blocking) {
      this.value = null;
      LocalBroadcastAspect.LOGGER.trace("Unpersisted LocalBroadcast [id={}]", this.id());
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
      T result = this.value;
      // A null result is not cached, so a missing entry is looked up again on each call.
      if (null == result) {
        result = (T) LocalBroadcastAspect.getLocalBroadcastValues().getValue(this.id());
        this.value = result;
      }
      return result;
    }
  }
}
