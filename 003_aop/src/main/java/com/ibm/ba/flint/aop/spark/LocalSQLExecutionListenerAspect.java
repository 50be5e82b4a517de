/*
 * Wraps the body that Spark's SQLExecution runs under an execution id so that a listener is told
 * when that body starts and ends. Both withNewExecutionId and withExecutionId are intercepted.
 * When LocalSQLExecutionListener.get() returns null at advice time, the call proceeds untouched.
 * Otherwise the body is replaced by a Scala function that fires onExecutionStart with the id,
 * QueryExecution and time, runs the original body, and fires onExecutionEnd in a finally block.
 * The replacement is then passed on to the original method.
 */
package com.ibm.ba.flint.aop.spark;

import com.ibm.ba.flint.spark.LocalSQLExecutionListener;
import com.ibm.ba.flint.spark.SQLExecutionListener;
import com.ibm.ba.flint.spark.ScalaUtils;

import java.time.Instant;

import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.execution.QueryExecution;
import org.apache.spark.sql.execution.SQLExecution;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

import scala.Function0;
import scala.Option;

@Aspect
public class LocalSQLExecutionListenerAspect {

  /**
   * SQLExecution$ is the class of the Scala companion object, where these methods actually
   * execute.
   */
  @Pointcut(
      "execution( public * org.apache.spark.sql.execution.SQLExecution$.withNewExecutionId"
          + "(org.apache.spark.sql.execution.QueryExecution, scala.Option<String>, scala.Function0<*>)"
          + " ) && args(qe, name, body)")
  public void executeWithNewExecutionId(
      QueryExecution qe, Option<String> name, Function0<?> body) {}

  @Pointcut(
      "execution( public * org.apache.spark.sql.execution.SQLExecution$.withExecutionId"
          + "(org.apache.spark.sql.SparkSession, String, scala.Function0<*>)"
          + " ) && args(sparkSession, executionId, body)")
  public void executeWithExecutionId(
      SparkSession sparkSession, String executionId, Function0<?> body) {}

  @SuppressWarnings("unchecked")
  @Around("executeWithNewExecutionId(qe, name, body)")
  public <T> T aroundExecuteWithNewExecutionId(
      QueryExecution qe, Option<String> name, Function0<T> body, ProceedingJoinPoint pjp)
      throws Throwable {
    // The listener is fetched once per intercepted call and captured by the wrapper.
    final SQLExecutionListener listener = LocalSQLExecutionListener.get();
    if (null == listener) {
      return (T) pjp.proceed();
    } else {
      final Function0<T> wrappedBody =
          ScalaUtils.toScalaFunction(
              () -> {
                // The id is read inside the wrapper because withNewExecutionId assigns it and sets
                // it as a local property only before invoking the body. Reading it earlier would
                // miss the new id.
                final String executionId =
                    qe.sparkSession()
                        .sparkContext()
                        .getLocalProperty(SQLExecution.EXECUTION_ID_KEY());
                listener.onExecutionStart(executionId, qe, Instant.now());
                // The end callback fires even when the body throws, and the exception still
                // propagates.
                try {
                  return body.apply();
                } finally {
                  listener.onExecutionEnd(executionId, Instant.now());
                }
              });
      // Only the body is swapped; the query execution and name are passed through as received.
      return (T) pjp.proceed(new Object[] {qe, name, wrappedBody});
    }
  }

  @SuppressWarnings("unchecked")
  @Around("executeWithExecutionId(sparkSession, executionId, body)")
  public <T> T aroundExecuteWithExecutionId(
      SparkSession sparkSession, String executionId, Function0<T> body, ProceedingJoinPoint pjp)
      throws Throwable {
    final SQLExecutionListener listener = LocalSQLExecutionListener.get();
    if (null == listener) {
      return (T) pjp.proceed();
    } else {
      // Parsed before wrapping, so an id such as "12" becomes 12L. A non-numeric id throws
      // NumberFormatException before the original method runs.
      final long executionIdAsLong = Long.parseLong(executionId);
      final Function0<T> wrappedBody =
          ScalaUtils.toScalaFunction(
              () -> {
                // Looked up when the body starts rather than when the advice runs.
                final QueryExecution qe =
                    SQLExecution.getQueryExecution(executionIdAsLong);
                listener.onExecutionStart(executionId, qe, Instant.now());
                try {
                  return body.apply();
                } finally {
                  listener.onExecutionEnd(executionId, Instant.now());
                }
              });
      // Keeps the session and id argument order expected by withExecutionId.
      return (T) pjp.proceed(new Object[] {sparkSession, executionId, wrappedBody});
    }
  }
}
