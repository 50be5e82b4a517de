package com.ibm.ba.flint.spark;

import java.time.Instant;

import org.apache.spark.sql.execution.QueryExecution;

/**
 * Told when a SQL execution starts and ends.
 */
public interface SQLExecutionListener {

  void onExecutionStart(String executionId, QueryExecution qe, Instant time);

  void onExecutionEnd(String executionId, Instant time);
}
