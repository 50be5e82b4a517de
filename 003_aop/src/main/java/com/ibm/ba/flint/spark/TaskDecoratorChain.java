/*
 * Folds a fixed list of task decorators into one wrapped task. The first decorator in the list
 * ends up outermost.
 */
package com.ibm.ba.flint.spark;

import com.ibm.ba.flint.util.xfun.XFunction0;

import java.util.List;
import java.util.Properties;

import org.apache.spark.SparkEnv;

/**
 * Applies decorators in order: the first one is the outermost.
 */
public class TaskDecoratorChain {

  private final List<TaskDecorator> decorators;

  public TaskDecoratorChain(List<TaskDecorator> decorators) {
    this.decorators = decorators;
  }

  public <R, E extends Throwable> XFunction0<R, E> decorate(
      XFunction0<R, E> task, Properties taskProps, SparkEnv env) {
    XFunction0<R, E> decorated = task;
    // The loop runs backwards so the last decorator wraps first. For [A, B] the result is
    // A(B(task)), and A's code runs first. An empty list returns the task unchanged.
    for (int i = decorators.size() - 1; i >= 0; i--) {
      decorated = decorators.get(i).decorate(decorated, taskProps, env);
    }
    return decorated;
  }
}
