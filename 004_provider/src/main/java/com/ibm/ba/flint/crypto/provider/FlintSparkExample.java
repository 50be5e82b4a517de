/*
 * Runs each woven behavior once in a local session and prints what it observed. It covers the
 * extended SparkEnv and SparkUI, a process-wide SQL execution listener, a task decorator recording
 * thread kinds and the user local property, and a broadcast held in LocalBroadcastValues until
 * unbroadcast. It also covers Parquet pages encrypted through JCAMCryptoProvider, custom relation
 * sizes changing the join strategy, TABLESAMPLE, and a file URL with a space. The listener and
 * decorator stay registered for the whole run, and stopping the session empties the broadcast
 * store.
 */
package com.ibm.ba.flint.crypto.provider;

import com.ibm.ba.flint.aop.spark.LocalBroadcastValues;
import com.ibm.ba.flint.spark.CustomSizeBytesAware;
import com.ibm.ba.flint.spark.ExtendedSparkEnv;
import com.ibm.ba.flint.spark.ExtendedSparkUI;
import com.ibm.ba.flint.spark.LocalSQLExecutionListener;
import com.ibm.ba.flint.spark.SQLExecutionListener;
import com.ibm.ba.flint.spark.SparkEnvComponent;
import com.ibm.ba.flint.spark.TaskDecorator;
import com.ibm.ba.flint.spark.TaskDecoratorRegistrar;
import com.ibm.ba.flint.util.xfun.XFunction0;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.hadoop.fs.FsUrlStreamHandlerFactory;
import org.apache.spark.SparkEnv;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.broadcast.Broadcast;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.execution.QueryExecution;
import org.apache.spark.sql.execution.datasources.LogicalRelation;
import org.apache.spark.sql.functions;

/**
 * Example: a local Spark session with the aspects woven in (run with -javaagent:aspectjweaver.jar, see the README).
 * It runs a query, a broadcast join and a Parquet write and read with pages encrypted by {@link JCAMCryptoProvider},
 * and prints what each aspect did.
 */
public class FlintSparkExample {

	/**
	 * These are data source option names; the encrypted write and read below pass both options on
	 * each call.
	 */
	private static final String ENCRYPTED_PAGES = "com.ibm.ba.parquet.encrypted-pages";
	private static final String CRYPTO_PROVIDER = "com.ibm.ba.parquet.crypto-provider";

	public static void main(String[] args) throws Exception {
		// Every file the example writes goes under this directory, which is deleted at the end.
		File dir = Files.createTempDirectory("flint example").toFile();
		SparkSession spark = SparkSession.builder().appName("flint example").master("local[2]")
				.config("spark.driver.host", "127.0.0.1").config("spark.driver.bindAddress", "127.0.0.1")
				.config("spark.ui.port", "0").getOrCreate();
		spark.sparkContext().setLogLevel("WARN");
		SparkEnv env = SparkEnv.get();
		System.out.println("SparkEnv is ExtendedSparkEnv: " + (env instanceof ExtendedSparkEnv) + ", LocalBroadcastValues: "
				+ SparkEnvComponent.get(env, LocalBroadcastValues.class).isPresent());
		// ui().get() needs the UI enabled, which is the default when spark.ui.enabled is not set.
		System.out.println("SparkUI is ExtendedSparkUI: " + (spark.sparkContext().ui().get() instanceof ExtendedSparkUI));

		LocalSQLExecutionListener.set(new SQLExecutionListener() {
			@Override
			public void onExecutionStart(String executionId, QueryExecution qe, Instant time) {
				System.out.println("SQL execution " + executionId + " started");
			}

			@Override
			public void onExecutionEnd(String executionId, Instant time) {
				System.out.println("SQL execution " + executionId + " ended");
			}
		});
		// A concurrent set, because decorated tasks add to it from several threads at once.
		Set<String> decorated = ConcurrentHashMap.newKeySet();
		new TaskDecoratorRegistrar().register(new TaskDecorator() {
			@Override
			public <R, E extends Throwable> XFunction0<R, E> decorate(XFunction0<R, E> task, Properties props, SparkEnv env) {
				return () -> {
					// The regex cuts from the first space or hyphen followed by digits to the end,
					// so "broadcast-exchange-0" becomes "broadcast-exchange".
					decorated.add(Thread.currentThread().getName().replaceAll("[ -]\\d+.*", "") + " (user="
							+ props.getProperty("user") + ")");
					return task.call();
				};
			}
		});
		// Set on the driver thread before any job runs, so every later task carries user=example.
		spark.sparkContext().setLocalProperty("user", "example");

		// a query and a broadcast join
		Dataset<Row> sales = spark.range(1000).selectExpr("id", "id % 10 AS region", "id * 3 AS amount");
		Dataset<Row> regions = spark.range(10).selectExpr("id AS region", "concat('region ', id) AS name");
		// Broadcasting the 10-row regions side yields a BroadcastHashJoin and builds that side on
		// an exchange thread.
		Dataset<Row> joined = sales.join(functions.broadcast(regions), "region").groupBy("name").sum("amount")
				.orderBy("name");
		// sparkPlan() only plans the query; first() runs the jobs that trigger the decorator.
		System.out.println("Broadcast join: " + joined.queryExecution().sparkPlan().toString().contains("BroadcastHashJoin")
				+ ", first row: " + joined.first());
		// Printed after first(), so the set holds every thread kind that query used.
		System.out.println("Decorated tasks on threads: " + decorated);

		Broadcast<String> greeting = JavaSparkContext.fromSparkContext(spark.sparkContext()).broadcast("hello");
		LocalBroadcastValues values = SparkEnvComponent.get(SparkEnv.get(), LocalBroadcastValues.class).get();
		System.out.println("Broadcast " + greeting.getClass().getSimpleName() + " held locally: "
				+ values.getValue(greeting.id()));
		// The arguments are removeFromDriver and blocking, both true; the next line shows the
		// store no longer holds the id.
		SparkEnv.get().broadcastManager().unbroadcast(greeting.id(), true, true);
		System.out.println("After unbroadcast held locally: " + values.getValue(greeting.id()));

		// Parquet pages encrypted by JCAMCryptoProvider
		String parquet = new File(dir, "sales.parquet").getPath();
		sales.write().option(ENCRYPTED_PAGES, "true").option(CRYPTO_PROVIDER, JCAMCryptoProvider.class.getName())
				.parquet(parquet);
		Dataset<Row> back = spark.read().option(ENCRYPTED_PAGES, "true")
				.option(CRYPTO_PROVIDER, JCAMCryptoProvider.class.getName()).parquet(parquet);
		// except finds rows in back that sales lacks, and the count of 1000 finds missing rows;
		// together they check the round trip.
		System.out.println("Parquet read back equal: " + (back.except(sales).count() == 0 && back.count() == 1000));
		// Logging is switched off while the next two failures are provoked, so only the printed
		// lines appear.
		spark.sparkContext().setLogLevel("OFF");
		try {
			// Reading without the encryption options is expected to fail; the message prints the
			// cause two levels below the thrown exception.
			spark.read().parquet(parquet).collectAsList();
			System.out.println("Parquet read without decryption: succeeded");
		} catch (Exception e) {
			System.out.println("Parquet read without decryption fails: " + e.getCause().getCause());
		}
		try {
			// An empty provider name is expected to be rejected, and the printed root cause
			// carries the reason.
			sales.write().option(ENCRYPTED_PAGES, "true").option(CRYPTO_PROVIDER, "").parquet(parquet + ".empty");
		} catch (Exception e) {
			System.out.println("Empty crypto provider setting fails: " + ExceptionUtils.getRootCause(e));
		}
		spark.sparkContext().setLogLevel("WARN");

		// a custom size on the relation changes the join strategy
		String regionsParquet = new File(dir, "regions.parquet").getPath();
		regions.write().parquet(regionsParquet);
		// With -1 the optimizer's estimate applies. With 1L << 40 (1,099,511,627,776 bytes) on
		// both sides, broadcasting is ruled out.
		System.out.println("Join strategy without custom size: " + joinStrategy(spark, regionsParquet, parquet, -1));
		System.out.println("Join strategy with custom size 1 TB: " + joinStrategy(spark, regionsParquet, parquet, 1L << 40));

		sales.createOrReplaceTempView("sales");
		// Prints the first line of the parsed logical plan that mentions Sample, or an empty
		// string when no line does.
		System.out.println("TABLESAMPLE: " + spark.sql("SELECT * FROM sales TABLESAMPLE (10 PERCENT)").queryExecution()
				.logical().treeString().lines().filter(l -> l.contains("Sample")).findFirst().orElse(""));

		File spaced = new File(dir, "read me.txt");
		Files.writeString(spaced.toPath(), "read through FsUrlConnection");
		// toURI() encodes the space as %20, and Hadoop's file handler must still open the file.
		URL url = new URL(null, spaced.toURI().toString(), new FsUrlStreamHandlerFactory().createURLStreamHandler("file"));
		try (InputStream in = url.openStream()) {
			System.out.println(url + ": " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}

		// Key -1 is stored directly, with no broadcast behind it, to show that stop() empties the
		// whole store.
		values.putValue(-1, "kept until stop");
		spark.stop();
		System.out.println("After stop LocalBroadcastValues emptied: " + (values.getValue(-1) == null));
		FileUtils.deleteDirectory(dir);
	}

	private static String joinStrategy(SparkSession spark, String left, String right, long customSize) {
		Dataset<Row> l = spark.read().parquet(left);
		Dataset<Row> r = spark.read().parquet(right);
		// Each read must analyze to a LogicalRelation whose relation implements
		// CustomSizeBytesAware, or the cast throws.
		for (Dataset<Row> side : List.of(l, r)) {
			((CustomSizeBytesAware) ((LogicalRelation) side.queryExecution().analyzed()).relation())
					.setCustomSizeBytes(customSize);
		}
		Dataset<Row> join = l.join(r, "region");
		String plan = join.queryExecution().sparkPlan().toString();
		// Names the strategy found in the physical plan, or returns the whole plan if neither name
		// appears, followed by the optimizer's size estimate for the join.
		return (plan.contains("BroadcastHashJoin") ? "BroadcastHashJoin" : plan.contains("SortMergeJoin") ? "SortMergeJoin"
				: plan) + " (size " + join.queryExecution().optimizedPlan().stats().sizeInBytes() + ")";
	}
}
