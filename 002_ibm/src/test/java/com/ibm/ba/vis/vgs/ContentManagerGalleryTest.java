/*
 * Runs the gallery service end to end on StandInServer, which serves both the gallery endpoint and
 * the content manager the gallery stores into. start picks a free port, points the configuration
 * properties at it, starts the server and uploads simplebar once, so every test finds simplebar
 * stored. All tests share that server and ContentStore, so a bundle one test adds, such as
 * mycloud, stays for the others. send attaches the cookie and XSRF header to each request and
 * decodes bodies as ISO-8859-1, so zip bytes can be searched as text.
 */
package com.ibm.ba.vis.vgs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ba.vis.service.VisualizationServiceFactory;
import com.ibm.ba.vis.service.gallery.NorbeviaGallery;
import com.norbevia.standin.StandInServer;
import com.norbevia.standin.cm.ContentStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The gallery service on its default manager, the content manager, both served by the stand-in
 * server as its main starts them.
 */
class ContentManagerGalleryTest {

	private static final String SIMPLEBAR = "../007_service/example/gallery/templates/rsvp/test_bundles/simplebar";
	/**
	 * XPath of the folder under which stored visualizations are queried in ContentStore.
	 */
	private static final String FOLDER = "/catalog/catalogFolder[@name='Visualizations']";
	private static final HttpClient client = HttpClient.newHttpClient();
	private static String server;
	private static String base;

	@TempDir
	static Path temp;

	@BeforeAll
	static void start() throws Exception {
		int port;
		// Port 0 lets the system choose a free port. The socket closes at the end of the try, so
		// the server can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = "http://127.0.0.1:" + port;
		base = server + "/vis/gallery";
		// These properties are set before StandInServer.main so they are in place when the server
		// starts.
		System.setProperty("standin.port", String.valueOf(port));
		System.setProperty("pogo.config.contentManager", server + "/p2pd/servlet");
		System.setProperty("com.norbevia.cclcfgapi.base", "example/bin");
		System.setProperty("com.norbevia.cclcfgapi.folder.schemas", "../007_service/src/main/resources/schemas");
		System.setProperty("com.norbevia.cclcfgapi.folder.temp", temp.toString());
		StandInServer.main(new String[0]);
		// With updateAction=FAIL, a second upload of the same id is refused, which
		// failOnAnExistingIdIsAConflict checks.
		send("POST", "?updateAction=FAIL", zip(SIMPLEBAR));
	}

	private static HttpResponse<String> send(String method, String path, byte[] body, String... headers) throws Exception {
		// The same token goes in the XSRF-TOKEN cookie and in the X-XSRF-TOKEN header.
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path))
				.header("Cookie", "cam_passport=p1; XSRF-TOKEN=t1").header("X-XSRF-TOKEN", "t1")
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
		// request.headers takes alternating names and values, such as "Accept" followed by a media
		// type, so headers must have an even length.
		if (headers.length > 0) {
			request.headers(headers);
		}
		// ISO-8859-1 maps each byte to one char, so binary zip bodies keep their entry names
		// readable.
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.ISO_8859_1));
	}

	private static String get(String path, String... headers) throws Exception {
		return send("GET", path, null, headers).body();
	}

	/** The folder's files zipped, each replacement pair applied to the texts of changed bundles. */
	private static byte[] zip(String folder, String... replacements) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (File file : FileUtils.listFiles(new File(folder), null, true)) {
				// Entry names are relative to the folder; for example, simplebar/a/b.js is stored
				// as "a/b.js".
				zip.putNextEntry(new ZipEntry(new File(folder).toURI().relativize(file.toURI()).getPath()));
				byte[] content = Files.readAllBytes(file.toPath());
				// replacements is read as pairs and applied in order to every file as UTF-8 text.
				// For example, "wordcloud\"" to "mycloud\"" gives the bundle a new id. An odd
				// count throws ArrayIndexOutOfBoundsException.
				for (int i = 0; i < replacements.length; i += 2) {
					content = new String(content, StandardCharsets.UTF_8).replace(replacements[i], replacements[i + 1]).getBytes(StandardCharsets.UTF_8);
				}
				zip.write(content);
			}
		}
		return bytes.toByteArray();
	}

	@Test
	void postStoresTheBundleInTheContentManagerAndTheGalleryListsIt() throws Exception {
		List<ContentStore.Item> stored = ContentStore.get().query(FOLDER + "/visualization[@name='simplebar']");
		assertEquals(1, stored.size());
		assertTrue(new String(stored.get(0).data, StandardCharsets.ISO_8859_1).contains("implementation.zip"));
		assertTrue(get("").contains("<id>simplebar</id>"));
	}

	@Test
	void idDefinitionImplementationAndContentServeTheBundle() throws Exception {
		assertTrue(get("/id/simplebar").contains("<title type=\"text\">Simple bar</title>"));
		assertTrue(get("/id/simplebar/definition", "Accept", "application/vnd.vis.ibm.com.definition.3_1+xml").contains("<label>Simple bar</label>"));
		assertTrue(get("/id/simplebar/implementation?fmt=zip").contains("simplebar/simplebar.js"));
		// HttpClient does not follow redirects by default, so the Location header of the redirect
		// response is readable and is then fetched against server.
		String location = send("GET", "/id/simplebar/content", null).headers().firstValue("Location").get();
		byte[] content = IOUtils.toByteArray(URI.create(server + location));
		assertTrue(new String(content, StandardCharsets.ISO_8859_1).contains("definition.xml"));
	}

	@Test
	void customBundleIsListedAndPutUpdatesIt() throws Exception {
		String wordcloud = "example/visBundles/wordcloud";
		assertTrue(send("POST", "?updateAction=FAIL", zip(wordcloud, "wordcloud\"", "mycloud\"")).body().contains("\"Status\": 201"));
		assertTrue(get("/custom").contains("\"id\":\"mycloud\""));
		String updated = send("PUT", "/id/mycloud", zip(wordcloud, "wordcloud\"", "mycloud\"", "\"Word cloud\"", "\"My cloud\"")).body();
		assertTrue(updated.contains("\"Status\": 200"), updated);
		assertTrue(get("/custom").contains("\"name\":\"My cloud\""));
		// The "//" step finds mycloud at any depth below the folder. Version 2 shows that the PUT
		// replaced the item stored by the POST.
		assertEquals(2, ContentStore.get().query(FOLDER + "//visualization[@name='mycloud']").get(0).version);
	}

	@Test
	void failOnAnExistingIdIsAConflict() throws Exception {
		// simplebar is already stored by start, so this second FAIL upload must conflict.
		HttpResponse<String> again = send("POST", "?updateAction=FAIL", zip(SIMPLEBAR));
		assertEquals(409, again.statusCode());
		assertEquals("The bundle simplebar already exists.", again.body());
	}

	/** POST with UPDATE of the simplebar bundle while the stand-in data is the bundled one with each regex replaced by nothing. */
	private static HttpResponse<String> postWithStandInData(String... removed) throws Exception {
		// Reads the bundled standin.json, removes every match of each regex, and points
		// standin.data at the edited copy for this one request only.
		String data = IOUtils.toString(StandInServer.class.getResource("bi/standin.json"), StandardCharsets.UTF_8);
		for (String regex : removed) {
			data = data.replaceAll(regex, "");
		}
		Path file = temp.resolve("user.json");
		Files.write(file, data.getBytes(StandardCharsets.UTF_8));
		System.setProperty("standin.data", file.toString());
		try {
			return send("POST", "?updateAction=UPDATE", zip(SIMPLEBAR));
		} finally {
			System.clearProperty("standin.data");
		}
	}

	@Test
	void userWithoutTheCapabilityToManageVisualizationsIsRefused() throws Exception {
		// The first regex removes one capability with its trailing comma, and the second removes
		// the other with its leading comma, so the list stays valid JSON without them.
		assertEquals(403, postWithStandInData("\"canUsePortalAdministrationTool\", ", ", \"canManageVisualizations\"").statusCode());
	}

	@Test
	void storeRefusedByTheContentManagerIsReported() throws Exception {
		// Removes the "account" object and its trailing comma. [^}]* matches only if the object
		// holds no nested braces.
		HttpResponse<String> refused = postWithStandInData("\"account\": \\{[^}]*\\},");
		assertEquals(500, refused.statusCode());
		assertEquals("The gallery service failed.", refused.body());
	}

	@Test
	void visualizationServiceGeneratesInteractiveOutputFromTheGallery() throws Exception {
		// Calls the gallery directly rather than over HTTP. "p1" is the same value the HTTP
		// requests send as cam_passport.
		NorbeviaGallery gallery = new NorbeviaGallery(server, "target/no-vida-gallery", "p1", new org.apache.commons.httpclient.HttpClient());
		String instance = new String(Files.readAllBytes(Paths.get("../007_service/example/simplebar_v3_1.xml")), StandardCharsets.UTF_8);
		Map<String, byte[]> output = VisualizationServiceFactory.getService(gallery, new HashMap<String, String>()).generate(instance, "interactive");
		// On failure, the message lists the keys that were generated.
		assertTrue(output.containsKey("simplebar/simplebar.js") && output.containsKey("definition.xml"), output.keySet().toString());
		assertTrue(new String(output.get("manifest.xml"), StandardCharsets.UTF_8).contains("<location>simplebar/implementation.json</location>"));
	}
}
