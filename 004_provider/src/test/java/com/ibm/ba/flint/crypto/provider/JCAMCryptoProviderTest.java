/*
 * Writes Parquet with page encryption through JCAMCryptoProvider. It checks that the same rows
 * read back with the same options, and that reading with encryption off raises a SparkException.
 * It also checks that an empty provider name fails with the exact message "Configuration must
 * specify a crypto provider".
 */
package com.ibm.ba.flint.crypto.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.List;

import org.apache.spark.SparkException;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.SparkSession;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JCAMCryptoProviderTest {

	private static final String ENCRYPTED_PAGES = "com.ibm.ba.parquet.encrypted-pages";
	private static final String CRYPTO_PROVIDER = "com.ibm.ba.parquet.crypto-provider";

	private static SparkSession spark;

	@BeforeAll
	static void start() {
		spark = SparkSession.builder().master("local[2]").appName("flint test").config("spark.ui.enabled", false)
				.config("spark.driver.host", "127.0.0.1").config("spark.driver.bindAddress", "127.0.0.1").getOrCreate();
	}

	@AfterAll
	static void stop() {
		spark.stop();
	}

	@Test
	void encryptedPagesReadBackEqualAndFailToReadWithEncryptionOff(@TempDir Path dir) {
		String path = dir.resolve("data.parquet").toString();
		spark.range(100).selectExpr("id", "concat('row ', id) AS name").write().option(ENCRYPTED_PAGES, "true")
				.option(CRYPTO_PROVIDER, JCAMCryptoProvider.class.getName()).parquet(path);
		List<Row> back = spark.read().option(ENCRYPTED_PAGES, "true")
				.option(CRYPTO_PROVIDER, JCAMCryptoProvider.class.getName()).parquet(path).orderBy("id").collectAsList();
		assertEquals(spark.range(100).selectExpr("id", "concat('row ', id) AS name").collectAsList(), back);
		// With the option false, the encrypted pages can't be decoded, and the failure surfaces as
		// a SparkException from collectAsList.
		assertThrows(SparkException.class, () -> spark.read().option(ENCRYPTED_PAGES, "false").parquet(path).collectAsList());
	}

	@Test
	void emptyProviderSettingFails(@TempDir Path dir) {
		SparkException e = assertThrows(SparkException.class, () -> spark.range(10).write().option(ENCRYPTED_PAGES, "true")
				.option(CRYPTO_PROVIDER, "").parquet(dir.resolve("data.parquet").toString()));
		Throwable cause = e;
		// Walks the cause chain to the first IllegalArgumentException. If there is none,
		// getCause() eventually returns null and the next check throws, failing the test.
		while (!(cause instanceof IllegalArgumentException)) {
			cause = cause.getCause();
		}
		assertEquals("Configuration must specify a crypto provider", cause.getMessage());
	}
}
