/*
 * Turns a Java Supplier into a Scala Function0 so that Java code can hand deferred values to Scala
 * APIs; each call to apply() asks the supplier again.
 */
package com.ibm.ba.flint.spark;

import java.util.function.Supplier;

import scala.Function0;
import scala.runtime.AbstractFunction0;

/**
 * Bridges Java functions to Scala.
 */
public final class ScalaUtils {

  private ScalaUtils() {}

  public static <T> Function0<T> toScalaFunction(Supplier<T> supplier) {
    return new AbstractFunction0<T>() {
      @Override
      public T apply() {
        return supplier.get();
      }
    };
  }
}
