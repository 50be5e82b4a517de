package com.ibm.ba.flint.spark;

/**
 * Holds the one SQL execution listener of this JVM.
 */
public final class LocalSQLExecutionListener {

  private static volatile SQLExecutionListener listener;

  private LocalSQLExecutionListener() {}

  /** @return the registered listener, null when none */
  public static SQLExecutionListener get() {
    return listener;
  }

  /** @param newListener the listener, null to remove it */
  public static void set(SQLExecutionListener newListener) {
    listener = newListener;
  }
}
