/*
 * Runs each woven Spark behavior against one shared local session: broadcast values held in
 * LocalBroadcastValues, SQL execution start and end events, task decorators seeing local
 * properties, a custom relation size steering the join choice, a fixed TABLESAMPLE seed, and
 * Hadoop's file URL handler opening a path with an encoded space. Tests that register process-wide
 * listeners, decorators or local properties remove them in finally blocks, so later tests don't
 * see them.
 */
package com.ibm.ba.flint.aop.spark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ba.flint.spark.CustomSizeBytesAware;
import com.ibm.ba.flint.spark.LocalSQLExecutionListener;
import com.ibm.ba.flint.spark.SQLExecutionListener;
import com.ibm.ba.flint.spark.SparkEnvComponent;
import com.ibm.ba.flint.spark.TaskDecorator;
import com.ibm.ba.flint.spark.TaskDecoratorRegistrar;
import com.ibm.ba.flint.util.xfun.XFunction0;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.hadoop.fs.FsUrlStreamHandlerFactory;
import org.apache.spark.SparkEnv;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.broadcast.Broadcast;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.catalyst.plans.logical.Sample;
import org.apache.spark.sql.execution.QueryExecution;
import org.apache.spark.sql.execution.datasources.LogicalRelation;
import org.apache.spark.sql.functions;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SparkAspectsTest {

  private static SparkSession spark;

  @BeforeAll
  static void start() {
    spark = LocalSpark.start(false);
  }

  @AfterAll
  static void stop() {
    spark.stop();
  }

  @Test
  void localBroadcastIsServedFromLocalBroadcastValuesUntilUnbroadcast() {
    Broadcast<String> broadcast = JavaSparkContext.fromSparkContext(spark.sparkContext()).broadcast("value");
    LocalBroadcastValues values = SparkEnvComponent.get(SparkEnv.get(), LocalBroadcastValues.class).get();
    // The broadcast must be the LocalBroadcast subclass, and its value must already be stored
    // under its id before any task reads it.
    assertInstanceOf(LocalBroadcastAspect.LocalBroadcast.class, broadcast);
    assertEquals("value", values.getValue(broadcast.id()));
    // A task must still read the value: mapping 1 gives "value" + 1 = "value1".
    assertEquals(List.of("value1"), JavaSparkContext.fromSparkContext(spark.sparkContext())
        .parallelize(List.of(1)).map(i -> broadcast.value() + i).collect());
    // The arguments are removeFromDriver true and blocking true. Afterwards the local store must
    // no longer hold the id.
    SparkEnv.get().broadcastManager().unbroadcast(broadcast.id(), true, true);
    assertNull(values.getValue(broadcast.id()));
  }

  @Test
  void sqlExecutionListenerSeesStartAndEndWithOneExecutionId() {
    List<String> events = new CopyOnWriteArrayList<>();
    // The listener is process-wide, so the finally block removes it even if the query fails.
    LocalSQLExecutionListener.set(new SQLExecutionListener() {
      @Override
      public void onExecutionStart(String executionId, QueryExecution qe, Instant time) {
        events.add("start " + executionId);
      }

      @Override
      public void onExecutionEnd(String executionId, Instant time) {
        events.add("end " + executionId);
      }
    });
    try {
      spark.range(10).count();
    } finally {
      LocalSQLExecutionListener.set(null);
    }
    // The id comes from the first event. The exact list then proves that count() produced one
    // start and one end, in that order, with the same id.
    String id = events.get(0).substring("start ".length());
    assertEquals(List.of("start " + id, "end " + id), events);
  }

  @Test
  void taskDecoratorSeesLocalPropertiesOnTaskAndBroadcastExchangeThreads() {
    Set<String> seen = ConcurrentHashMap.newKeySet();
    TaskDecorator decorator = new TaskDecorator() {
      @Override
      public <R, E extends Throwable> XFunction0<R, E> decorate(XFunction0<R, E> task, Properties props, SparkEnv env) {
        return () -> {
          // Spark's broadcast exchange pool names its threads with this prefix; any other thread
          // is counted as a task thread.
          String thread = Thread.currentThread().getName().startsWith("broadcast-exchange") ? "exchange " : "task ";
          seen.add(thread + props.getProperty("flint.test"));
          return task.call();
        };
      }
    };
    TaskDecoratorRegistrar registrar = new TaskDecoratorRegistrar();
    registrar.register(decorator);
    // The decorator sees "decorated" only if the driver's local property reaches both kinds of
    // thread.
    spark.sparkContext().setLocalProperty("flint.test", "decorated");
    try {
      // functions.broadcast makes the 10-row side a broadcast build on an exchange thread, while
      // the 100-row side runs in tasks.
      spark.range(100).join(functions.broadcast(spark.range(10)), "id").count();
    } finally {
      spark.sparkContext().setLocalProperty("flint.test", null);
      registrar.unregister(decorator);
    }
    // Checking equality also fails if any decorated run found the property unset, since that run
    // would record "task null" or "exchange null".
    assertEquals(Set.of("task decorated", "exchange decorated"), seen);
  }

  @Test
  void customSizeChangesStatisticsAndJoinStrategy(@TempDir Path dir) {
    String path = dir.resolve("numbers").toString();
    spark.range(100).write().parquet(path);
    // With -1 the optimizer's own estimate for the small file stays under the broadcast threshold,
    // so a broadcast join is chosen.
    assertTrue(joinPlan(path, -1).contains("BroadcastHashJoin"));
    // 1L << 40 is 1,099,511,627,776 bytes (1 TiB), far above the threshold, so a sort-merge join
    // is expected. The plan is passed as the failure message.
    String plan = joinPlan(path, 1L << 40);
    assertTrue(plan.contains("SortMergeJoin"), plan);
  }

  private static String joinPlan(String path, long customSize) {
    Dataset<Row> left = spark.read().parquet(path);
    Dataset<Row> right = spark.read().parquet(path);
    // A plain Parquet read analyzes to a LogicalRelation whose relation must implement
    // CustomSizeBytesAware, or the cast throws. Passing -1 clears any custom size.
    for (Dataset<Row> side : List.of(left, right)) {
      ((CustomSizeBytesAware) ((LogicalRelation) side.queryExecution().analyzed()).relation())
          .setCustomSizeBytes(customSize);
      // When a size is set, the optimizer's estimate must equal it exactly, which shows the custom
      // value replaces the computed one.
      if (customSize != -1) {
        assertEquals(customSize, side.queryExecution().optimizedPlan().stats().sizeInBytes().longValue());
      }
    }
    return left.join(right, "id").queryExecution().sparkPlan().toString();
  }

  @Test
  void tableSampleGetsFixedSeed() {
    spark.range(100).createOrReplaceTempView("numbers");
    Sample sample = (Sample) spark.sql("SELECT * FROM numbers TABLESAMPLE (10 PERCENT)").queryExecution()
        .analyzed().find(p -> p instanceof Sample).get();
    // For SQL without REPEATABLE, the analyzed Sample must carry
    // FixedSampleSeedAspect.SAMPLE_SEED.
    assertEquals(FixedSampleSeedAspect.SAMPLE_SEED, sample.seed());
  }

  @Test
  void fsUrlConnectionOpensPathWithEncodedSpace(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("read me.txt"), "content");
    // toUri() encodes the space as %20, and reading through Hadoop's file handler must still
    // return the file's contents.
    URL url = new URL(null, file.toUri().toString(), new FsUrlStreamHandlerFactory().createURLStreamHandler("file"));
    try (InputStream in = url.openStream()) {
      assertEquals("content", new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
  }
}
