package com.ibm.ba.flint.spark;

import com.ibm.ba.flint.util.xfun.XFunction0;

import java.util.Properties;

import org.apache.spark.SparkEnv;

/**
 * Wraps the work of a Spark task, for example to set up context from the task's local properties.
 */
public interface TaskDecorator {

  <R, E extends Throwable> XFunction0<R, E> decorate(
      XFunction0<R, E> task, Properties taskProps, SparkEnv env);
}
