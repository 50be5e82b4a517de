/*
 * Starts a JDK HttpServer on a loopback port with GalleryServiceHost registered. System properties
 * make it use FileSystemGalleryManager on a temporary copy of example/visBundles, so uploads and
 * updates leave the example folder as it is. An extra log4j appender collects the audit logger's
 * messages into audit, which unknownIdIsNotFoundAndAudited searches. All tests share one server
 * and one bundle folder, so bundles one test posts or replaces stay for the rest. send attaches
 * the cookie and XSRF header to each request and decodes responses as ISO-8859-1, so zip bodies
 * can be searched as text.
 */
package com.ibm.ba.vis.vgs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.norbevia.rs.core.ResponseBuilder;
import com.norbevia.standin.vis.GalleryServiceHost;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.Cookie;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The gallery service as the stand-in host serves it, on the file-system gallery holding the
 * example bundles.
 */
class GalleryServiceTest {

	private static final String AUDIT = "Audit.Other.DISP.com.ibm.ba.vis.vgs.p2pd.VisualisationGalleryService";
	/**
	 * CopyOnWriteArrayList, because the appender adds from whatever thread logs while a test reads
	 * the list.
	 */
	private static final List<String> audit = new CopyOnWriteArrayList<>();
	private static final HttpClient client = HttpClient.newHttpClient();
	private static HttpServer server;
	private static String base;

	@TempDir
	static Path bundles;

	@BeforeAll
	static void start() throws Exception {
		// Tests write into this copy; the bundle directory property below points at it.
		FileUtils.copyDirectory(new File("example/visBundles"), bundles.toFile());
		System.setProperty("com.ibm.ba.vis.vgs.gallery.manager", "com.ibm.ba.vis.vgs.gallery.fs.FileSystemGalleryManager");
		System.setProperty("com.ibm.ba.vis.vgs.bundledir", bundles.toString());
		System.setProperty("com.norbevia.cclcfgapi.base", "example/bin");
		System.setProperty("com.norbevia.cclcfgapi.folder.schemas", "../007_service/src/main/resources/schemas");
		// With the level at WARN, the Warning records the tests look for reach the appender and
		// more verbose ones do not.
		Configurator.setLevel(AUDIT, Level.WARN);
		// Named "audit", with no filter, no layout and ignoreExceptions true. It stores only each
		// event's formatted message.
		AbstractAppender appender = new AbstractAppender("audit", null, null, true, Property.EMPTY_ARRAY) {
			@Override
			public void append(LogEvent event) {
				audit.add(event.getMessage().getFormattedMessage());
			}
		};
		appender.start();
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		// updateLoggers makes existing loggers pick up the appender added to the audit logger's
		// configuration.
		context.getConfiguration().getLoggerConfig(AUDIT).addAppender(appender, null, null);
		context.updateLoggers();
		// Port 0 binds any free port. A backlog of 0 leaves the queue length to the system
		// default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		GalleryServiceHost.register(server);
		server.start();
		// base is built from the port actually bound.
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/vis/gallery";
	}

	@AfterAll
	static void stop() {
		// Zero delay: the server stops at once, without waiting for exchanges still running.
		server.stop(0);
	}

	private static HttpResponse<String> send(String method, String path, byte[] body, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path))
				.header("Cookie", "cam_passport=p1; XSRF-TOKEN=t1").header("X-XSRF-TOKEN", "t1")
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
		if (headers.length > 0) {
			request.headers(headers);
		}
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.ISO_8859_1));
	}

	private static HttpResponse<String> get(String path, String... headers) throws Exception {
		return send("GET", path, null, headers);
	}

	/**
	 * Zips the folder with every occurrence of replace swapped for with in each file, read as
	 * UTF-8. Passing "" and "" leaves the files unchanged.
	 */
	private static byte[] zip(String folder, String replace, String with) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (File file : FileUtils.listFiles(new File(folder), null, true)) {
				zip.putNextEntry(new ZipEntry(new File(folder).toURI().relativize(file.toURI()).getPath()));
				zip.write(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace(replace, with).getBytes(StandardCharsets.UTF_8));
			}
		}
		return bytes.toByteArray();
	}

	@Test
	void listingAsAtomAndJson() throws Exception {
		String atom = get("").body();
		// wordcloud must be missing from the default listing;
		// rave1Rave2CustomAndCategoryListingsHoldTheirKindOnly finds it under /custom.
		assertTrue(atom.contains("<id>linechart</id>") && !atom.contains("<id>wordcloud</id>"), atom);
		// Ids may contain a comma, as in "rave-library-column,clusteredcolumn", which
		// BUNDLE_ID_PATTERN allows.
		assertTrue(atom.contains("<id>rave-library-column,clusteredcolumn</id>"), atom);
		String json = get("?fmt=json").body();
		assertTrue(json.startsWith("{\"feed\"") && json.contains("\"linechart\"") && !json.contains("\"wordcloud\""), json);
	}

	@Test
	void rave1Rave2CustomAndCategoryListingsHoldTheirKindOnly() throws Exception {
		String rave1 = get("/rave1").body();
		assertTrue(rave1.contains("<id>linechart</id>") && !rave1.contains("wordcloud"), rave1);
		assertTrue(get("/rave2").body().contains("<id>rave-library-column,stackedcolumn</id>"));
		String custom = get("/custom").body();
		assertTrue(custom.contains("\"id\":\"wordcloud\"") && !custom.contains("linechart"), custom);
		// A category filter on the default listing must still answer 200 and keep linechart.
		HttpResponse<String> line = get("?category=line");
		assertEquals(200, line.statusCode());
		assertTrue(line.body().contains("<id>linechart</id>"), line.body());
	}

	@Test
	void entryAndNotModified() throws Exception {
		HttpResponse<String> entry = get("/id/linechart");
		assertTrue(entry.body().contains("<title type=\"text\">Line chart</title>"), entry.body());
		String etag = entry.headers().firstValue("ETag").get();
		// Sending back the ETag from the first response must give 304 Not Modified.
		assertEquals(304, get("/id/linechart", "If-None-Match", etag).statusCode());
	}

	@Test
	void definitionInTheAcceptedVersion() throws Exception {
		String v1 = get("/id/linechart/definition", "Accept", "application/vnd.vis.ibm.com.definition.1+xml").body();
		assertTrue(v1.startsWith("<chartTypeDefinition") && v1.contains("<categoryField name=\"time\"/>"), v1);
		// Asks for version 3_1 in French, so the label must come out as the French text.
		String v31 = get("/id/linechart/definition?lang=fr", "Accept", "application/vnd.vis.ibm.com.definition.3_1+xml").body();
		assertTrue(v31.startsWith("<visualizationDefinition") && v31.contains("<set name=\"time\"/>"), v31);
		assertTrue(v31.contains("<label>Graphique en courbes</label>"), v31);
		// A definition version the bundle does not have answers 406 Not Acceptable.
		assertEquals(406, get("/id/linechart/definition", "Accept", "application/vnd.vis.ibm.com.definition.9+xml").statusCode());
	}

	@Test
	void imagesImplementationAdapterAndContent() throws Exception {
		assertTrue(get("/id/linechart/images/icon_48.svg").body().startsWith("<svg"));
		// trim drops surrounding whitespace, so only the JSON text is compared.
		assertEquals("{\"name\": \"linechart\", \"grammar\": \"line\"}", get("/id/linechart/implementation?fmt=json").body().trim());
		assertTrue(get("/id/linechart/implementation?fmt=zip").body().contains("implementation.json"));
		assertEquals("com.ibm.norbevia.adapters.rave.RAVEChartAdapter", get("/id/linechart/adapter").body());
		HttpResponse<String> content = get("/id/linechart/content");
		assertEquals("application/zip", content.headers().firstValue("Content-Type").get());
		assertTrue(content.body().contains("definition.xml") && content.body().contains("resources/msg_fr.properties"));
	}

	@Test
	void postStoresANewBundle() throws Exception {
		String created = send("POST", "?updateAction=FAIL", zip("example/upload/barchart", "", ""), "Content-Type", "application/zip").body();
		// The created response must end with the new bundle's URL under /vis/gallery/id.
		assertTrue(created.contains("\"Status\": 201") && created.endsWith("/vis/gallery/id/barchart\"}"), created);
		assertTrue(get("").body().contains("<id>barchart</id>"));
	}

	@Test
	void putReplacesABundleAndItsContent() throws Exception {
		get("/id/wordcloud/content");
		String updated = send("PUT", "/id/wordcloud", zip("example/visBundles/wordcloud", "Word cloud", "Word cloud 2"), "Content-Type", "application/zip").body();
		assertTrue(updated.contains("\"Status\": 200"), updated);
		assertTrue(get("/custom").body().contains("\"name\":\"Word cloud 2\""));
		byte[] content = get("/id/wordcloud/content").body().getBytes(StandardCharsets.ISO_8859_1);
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(content))) {
			// Skips entries until meta.json. If there is none, getNextEntry returns null and the
			// loop throws NullPointerException.
			while (!zip.getNextEntry().getName().equals("meta.json")) {
			}
			assertTrue(new String(zip.readAllBytes(), StandardCharsets.UTF_8).contains("\"Word cloud 2\""));
		}
	}

	@Test
	void unknownIdIsNotFoundAndAudited() throws Exception {
		HttpResponse<String> missing = get("/id/nosuch");
		assertEquals(404, missing.statusCode());
		// The missing id must also be logged to the audit logger as a Warning naming the bundle.
		assertTrue(audit.stream().anyMatch(record -> record.contains("status=Warning") && record.contains("The bundle nosuch was not found.")), audit.toString());
		// A rave-library id whose renderer part is unknown is also 404, with the same message in
		// the body.
		HttpResponse<String> unknownRenderer = get("/id/rave-library-nosuch,foo");
		assertEquals(404, unknownRenderer.statusCode());
		assertTrue(unknownRenderer.body().contains("The bundle rave-library-nosuch,foo was not found."), unknownRenderer.body());
		assertEquals(404, get("/id/rave-library-column,nosuch/definition").statusCode());
	}

	@Test
	void eachCookieGetsASetCookieLineOfItsOwn() {
		// Builds a response with two cookies and reads its single Set-Cookie value.
		String value = ResponseBuilder.newInstance().cookie(new Cookie("a", "1")).cookie(new Cookie("b", "2")).build()
				.getHeaders().get("Set-Cookie");
		// the header block writes each header as "Name: value\r\n"
		assertEquals(Set.of("Set-Cookie: a=1", "Set-Cookie: b=2"), Set.of(("Set-Cookie: " + value).split("\r\n")));
	}
}
