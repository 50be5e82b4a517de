/*
 * Runs the packaged web application end to end. start() brings up StandInServer in this JVM and
 * writes the install, perspective, user and configuration files into one temporary directory. It
 * also stores a theme and an extension in the content manager, then launches the first .war in
 * target in a separate Jetty process and waits for its first artifact synchronization. Every test
 * shares that process and the user file. A test that changes the user with user(...) puts back the
 * default before it ends, because later tests expect the default theme, login page and
 * capabilities.
 */
package com.ibm.bi.glass.foundation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bi.extension.thread.TrustedContext;
import com.ibm.bi.extension.thread.TrustedHttpServletRequest;
import com.ibm.bi.json.JsonObject;
import com.ibm.bi.soap.restful.ContentManager;
import com.ibm.bi.soap.services.BiBus;
import com.ibm.bi.soap.services.SoapTransportFactory;
import com.norbevia.standin.StandInServer;
import com.norbevia.standin.cm.ContentStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server and the web application in its host (Jetty, Weld, CXF) as the
 * README does, and runs each job over HTTP.
 */
class GlassApplicationIT {

	/**
	 * JUnit makes this directory once for the class; start(), every test and the launched
	 * application all read and write inside it.
	 */
	@TempDir
	static Path dir;
	/**
	 * Output of the application process, standard error included, goes to app.log, which log()
	 * reads back.
	 */
	static Process app;
	static String base;
	/**
	 * Jetty listens here for the stop key "it" that stopEndsTheBackgroundThread sends.
	 */
	static int stopPort;
	/**
	 * This client has no cookie handler, so a request carries only the cookies a test sets in a
	 * header; digitalContext builds its own client with a cookie jar where it needs one.
	 */
	static final HttpClient HTTP = HttpClient.newHttpClient();

	@BeforeAll
	static void start() throws Exception {
		// Three ports picked by the operating system: one for the content manager server, one for
		// the application and one for Jetty's stop command.
		int standinPort = freePort(), appPort = freePort();
		stopPort = freePort();
		System.setProperty("standin.port", "" + standinPort);
		System.setProperty("bi.url", "http://127.0.0.1:" + standinPort);
		System.setProperty("standin.data", dir.resolve("standin.json").toString());
		// Writes the default user before the server starts: theme IBM_Modern, no login page and
		// only the canUsePortalAdministrationTool capability.
		user("IBM_Modern");
		StandInServer.main(new String[0]);
		// The extension is marked core; startsInItsHost expects the application to have stored it
		// once in the content manager's Extensions folder and to list it under /perspectives.
		write("install/extensions/core/core.zip", zip("{\"name\":\"core_ext\",\"core\":true,\"version\":\"1.0.0\","
				+ "\"extensions\":[{\"perspective\":\"home\",\"features\":[{\"id\":\"core.feature\"}]}]}"));
		// The "home" item's label is a key that the locales file below resolves to "Home". The
		// "secret" item needs canSeeSecrets, which the default user lacks, so perspectives()
		// expects base.secret to be filtered out.
		write("perspectives/base/application.json", "{\"label\":\"Base\",\"features\":[{\"id\":\"base\","
				+ "\"toolBars\":[{\"id\":\"appbar\",\"containerId\":\"com.ibm.ba.glass.root\"}],"
				+ "\"toolItems\":[{\"id\":\"home\",\"containerId\":\"appbar\",\"label\":\"%home.label\"},"
				+ "{\"id\":\"secret\",\"containerId\":\"appbar\",\"environment\":{\"capabilities\":[\"canSeeSecrets\"]}}]}]}");
		write("perspectives/base/locales/application.properties", "home.label=Home");
		// Child names base in "inherits", so perspectives() expects it to carry base's features,
		// the content manager extension's item among them.
		write("perspectives/child/application.json", "{\"inherits\":\"base\",\"label\":\"Child\"}");
		// A whole perspective gated on canSeeSecrets; fetching it answers 403 for the default user
		// and for one with no capabilities.
		write("perspectives/secret/application.json", "{\"label\":\"Secret\",\"capabilities\":[\"canSeeSecrets\"]}");
		write("perspectives/login/application.json", "{\"label\":\"Login\"}");
		// Served in place of login only when the user's public profile sets ui_loginPage to gate.
		write("perspectives/gate/application.json", "{\"label\":\"Gate\"}");
		// Digital context starts enabled; digitalContext() rewrites this file later to turn it
		// off.
		config(true);
		// a theme and an extension put into the content manager as another server would
		addToContentManager("Themes", "cmtheme", zip("{\"name\":\"cmtheme\",\"colors\":{\"primary\":\"#00ff00\"}}"));
		// This extension targets the base perspective. It adds an item to base.appbar and a
		// collection item whose URL perspectives() checks through the urls endpoint.
		addToContentManager("Extensions", "cmext", zip("{\"name\":\"cmext\",\"extensions\":[{\"perspective\":\"base\","
				+ "\"features\":[{\"id\":\"cmext\",\"toolItems\":[{\"id\":\"cmext.item\",\"containerId\":\"base.appbar\"}],"
				+ "\"collectionItems\":[{\"id\":\"link\",\"url\":\"https://example.com/allowed\"}]}]}]}"));

		// The first .war found in target, so the module must be packaged before this test runs;
		// get() throws if none is there.
		String war = Files.list(Paths.get("target")).filter(p -> p.toString().endsWith(".war")).findFirst().get().toString();
		// Uses the java of the running JDK. The @ argument is an arguments file that the java
		// launcher expands. The relative paths (the args file, target/host jars, jetty-cdi.xml)
		// assume the working directory is the module root. The -D options point the application at
		// the content manager server, the temporary directory and config.properties.
		app = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"@src/main/jetty/glass.args", "-Dbi.url=http://127.0.0.1:" + standinPort, "-DesLocation=" + dir.resolve("es"),
				"-Dinstall.dir=" + dir.resolve("install"), "-Dcom.ibm.ba.PerspectivesDirectory=" + dir.resolve("perspectives"),
				"-Darchaius.configurationSource.additionalUrls=" + dir.resolve("config.properties").toUri(),
				"-cp", "target/host/jetty-runner.jar:target/host/weld-servlet-shaded.jar:target/host/jetty-cdi.jar",
				"org.eclipse.jetty.runner.Runner", "--host", "127.0.0.1", "--port", "" + appPort, "--stop-port", "" + stopPort,
				"--stop-key", "it", "--config", "src/main/jetty/jetty-cdi.xml", "--path", "/bi/v1/plugins", war)
				.redirectErrorStream(true).redirectOutput(dir.resolve("app.log").toFile()).start();
		// The application's context path, the same one passed to the runner with --path.
		base = "http://127.0.0.1:" + appPort + "/bi/v1/plugins";
		// Polls the log every 500 ms, at most 120 times (60 s), for the end of the first
		// synchronization; if the line never appears, start() still returns and the tests run.
		for (int i = 0; i < 120 && !log().contains("Completed artifact synchronize"); i++) {
			Thread.sleep(500);
		}
	}

	@AfterAll
	static void stopEndsTheBackgroundThread() throws Exception {
		// Jetty's stop protocol: the key line, then the command line.
		try (Socket socket = new Socket("127.0.0.1", stopPort); OutputStream out = socket.getOutputStream()) {
			out.write("it\r\nstop\r\n".getBytes(StandardCharsets.US_ASCII));
		}
		// Waits up to 30 s for a clean exit before killing the process.
		if (!app.waitFor(30, TimeUnit.SECONDS)) {
			app.destroyForcibly();
		}
		// Checks that the application logged the end of its background thread while shutting down.
		assertTrue(log().contains("Shutting down background thread"));
	}

	@Test
	void startsInItsHost() throws Exception {
		// Queries the content manager's own store directly: exactly one core_ext customization
		// means startup uploaded the core extension once.
		assertEquals(1, ContentStore.get().query("/catalog/catalogFolder[@name='Extensions']/customization[@name='core_ext']").size());
		String themes = get("/themes").body();
		// The three built-in theme names must be listed alongside any uploaded ones.
		assertTrue(themes.contains("\"glass\"") && themes.contains("\"IBM\"") && themes.contains("\"IBM_Modern\""), themes);
		assertTrue(get("/perspectives").body().contains("core_ext"));
		assertEquals(404, get("/nosuch").statusCode());
	}

	@Test
	void themes() throws Exception {
		// A theme zip with spec.json and a logo.png whose content is the three-letter text PNG,
		// which the test fetches back as a string.
		byte[] theme = zip("{\"name\":\"testtheme\",\"colors\":{\"primary\":\"#ff0000\"},\"images\":{\"brandIcon\":\"logo.png\"}}",
				"logo.png", "PNG");
		// POST creates (201); the PUT further down replaces the same theme (200).
		assertEquals(201, send("POST", "/themes", theme).statusCode());
		assertTrue(get("/themes").body().contains("\"testtheme\""));
		assertTrue(unzip(getBytes("/themes/testtheme/zip")).contains("testtheme"));
		assertEquals(200, send("PUT", "/themes/testtheme", theme).statusCode());
		// /themes/current follows the user's ui_theme, so switching the user file switches the
		// theme served.
		user("testtheme");
		assertTrue(get("/themes/current/spec.json").body().contains("\"name\":\"testtheme\""));
		assertTrue(get("/themes/current/css/palette.css").body().contains(".primary { color: #ff0000; }"));
		assertEquals("PNG", get("/themes/current/logo.png").body());
		assertEquals(200, get("/themes/current/favicon").statusCode());
		user("IBM_Modern");
		// After switching back, the palette shows the default theme's primary colour.
		assertTrue(get("/themes/current/css/palette.css").body().contains("#0f62fe"));
		// A theme name with a parent-directory step is refused with 400.
		assertEquals(400, send("POST", "/themes", zip("{\"name\":\"../x\"}")).statusCode());
		assertEquals(200, get("/themes/global/testtheme/zip").statusCode());
		// Deleting by plain name removes it from the list. The theme is then posted again and
		// deleted by its global path, after which its zip is gone (404).
		assertEquals(204, send("DELETE", "/themes/testtheme", null).statusCode());
		assertFalse(get("/themes").body().contains("testtheme"));
		send("POST", "/themes", theme);
		assertEquals(204, send("DELETE", "/themes/global/testtheme", null).statusCode());
		assertEquals(404, get("/themes/testtheme/zip").statusCode());
	}

	@Test
	void extensions() throws Exception {
		byte[] ext = zip("{\"name\":\"testext\",\"extensions\":[{\"perspective\":\"home\",\"features\":[{\"id\":\"testext.feature\"}]}]}",
				"js/main.js", "define({});");
		assertEquals(201, send("POST", "/extensions", ext).statusCode());
		assertTrue(get("/extensions").body().contains("\"testext\""));
		HttpResponse<String> current = get("/extensions/current");
		assertTrue(current.body().contains("testext.feature"));
		// An unchanged current list answers a matching If-None-Match with 304; once testext is
		// deleted, the same ETag gets 200 at the later request.
		String etag = current.headers().firstValue("ETag").get();
		assertEquals(304, HTTP.send(request("/extensions/current").header("If-None-Match", etag).build(),
				HttpResponse.BodyHandlers.ofString()).statusCode());
		assertTrue(unzip(getBytes("/extensions/testext/zip")).contains("testext"));
		// Files inside an uploaded extension are served by their path in the zip.
		assertEquals("define({});", get("/extensions/testext/js/main.js").body());
		assertEquals(200, send("PUT", "/extensions/testext", ext).statusCode());
		assertEquals(200, get("/extensions/global/testext/zip").statusCode());
		assertEquals(204, send("DELETE", "/extensions/testext", null).statusCode());
		assertFalse(get("/extensions/current").body().contains("testext.feature"));
		assertEquals(200, HTTP.send(request("/extensions/current").header("If-None-Match", etag).build(),
				HttpResponse.BodyHandlers.ofString()).statusCode());
		send("POST", "/extensions", ext);
		assertEquals(204, send("DELETE", "/extensions/global/testext", null).statusCode());
	}

	@Test
	void synchronizesFromContentManager() throws Exception {
		// cmext was only put into the content manager, so its item showing here proves the
		// background synchronization pulled it in.
		assertTrue(get("/extensions/current").body().contains("cmext.item"));
		// Synchronized themes are unpacked under the global themes folder of the esLocation
		// directory.
		assertTrue(Files.isDirectory(dir.resolve("es/themes/global/cmtheme")));
		user("cmtheme");
		assertTrue(get("/themes/current/css/palette.css").body().contains("#00ff00"));
		user("IBM_Modern");
	}

	@Test
	void perspectives() throws Exception {
		String list = get("/perspectives").body();
		assertTrue(list.contains("\"base\"") && list.contains("\"child\"") && list.contains("\"home\""), list);
		// With extension=true only perspectives contributed by extensions are listed. home comes
		// from core_ext, and tenantID is empty like the user's account.
		assertEquals("[{\"name\":\"home\",\"extension\":\"core_ext\",\"tenantID\":\"\"}]", get("/perspectives?extension=true").body());
		assertTrue(get("/perspectives?fields=definition").body().contains("\"definition\""));
		String base = get("/perspectives/base").body();
		// The base perspective's label key is resolved, the content manager extension's item is
		// merged in, and a context section is added.
		assertTrue(base.contains("\"label\":\"Home\"") && base.contains("cmext.item") && base.contains("\"context\""), base);
		assertFalse(base.contains("base.secret"), base);
		assertTrue(get("/perspectives/child").body().contains("cmext.item"));
		assertEquals(403, get("/perspectives/secret").statusCode());
		user("IBM_Modern", null, "");
		assertEquals(403, get("/perspectives/secret").statusCode());
		user("IBM_Modern");
		// The URL is passed Base64-encoded in the path; 204 when an extension's collection item
		// lists it, 404 for any other URL.
		assertEquals(204, get("/perspectives/base/urls/" + b64("https://example.com/allowed")).statusCode());
		assertEquals(404, get("/perspectives/base/urls/" + b64("https://example.com/other")).statusCode());
		assertTrue(get("/perspectives/login").body().contains("\"label\":\"Login\""));
		// Setting ui_loginPage to gate makes /perspectives/login answer with the Gate perspective.
		user("IBM_Modern", "gate");
		assertTrue(get("/perspectives/login").body().contains("\"label\":\"Gate\""));
		user("IBM_Modern");
	}

	@Test
	void sso() throws Exception {
		// The login and logout URLs come from the Glass.sso_ properties in config.properties.
		assertEquals("{\"login\":\"https://sso.example.com/login\",\"logout\":\"https://sso.example.com/logout\","
				+ "\"urlLoginParameters\":\"\"}", get("/sso").body());
	}

	@Test
	void digitalContext() throws Exception {
		// a client's cookie jar: the passport for the whole site, dco as the application sets it
		CookieManager jar = new CookieManager();
		// Path "/" makes the jar send the passport with every request under the application's
		// path.
		HttpCookie passport = new HttpCookie("cam_passport", "p1");
		passport.setPath("/");
		jar.getCookieStore().add(URI.create(base), passport);
		HttpClient client = HttpClient.newBuilder().cookieHandler(jar).build();
		// POST builds the context from the user's entitlements and sets the dco cookie.
		HttpResponse<String> post = client.send(request("/digitalcontext").POST(HttpRequest.BodyPublishers.noBody()).build(),
				HttpResponse.BodyHandlers.ofString());
		assertTrue(post.body().contains("\"subscription_id\":\"sub-1\""), post.body());
		// Keeps only name=value of the Set-Cookie header, dropping its attributes, so it can be
		// sent by hand.
		String dco = post.headers().firstValue("Set-Cookie").get().replaceFirst(";.*", "");
		HttpResponse<String> valid = client.send(request("/digitalcontext").build(), HttpResponse.BodyHandlers.ofString());
		// type is taken from the entitlements' first entitled part.
		assertEquals("{\"tenant_id\":\"t1\",\"user_id\":\"psn-1\",\"account_id\":\"a1\",\"subscription_id\":\"sub-1\","
				+ "\"type\":\"premium\"}", valid.body());
		// The same dco with another passport is not found, so a context answers only to the
		// passport it was made with.
		assertEquals(404, HTTP.send(request("/digitalcontext").header("Cookie", "cam_passport=p2; " + dco).build(),
				HttpResponse.BodyHandlers.ofString()).statusCode());
		// DELETE answers with a cookie that expires at once (Max-Age=0).
		assertTrue(HTTP.send(request("/digitalcontext").header("Cookie", dco).DELETE().build(), HttpResponse.BodyHandlers
				.ofString()).headers().firstValue("Set-Cookie").get().contains("Max-Age=0"));
		// Deleting through the jar makes it drop dco, so the next GET through the same client
		// finds no context.
		client.send(request("/digitalcontext").DELETE().build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(404, client.send(request("/digitalcontext").build(), HttpResponse.BodyHandlers.ofString()).statusCode());
		// Turning the feature off is read from the rewritten file, so the loop polls up to 40
		// times, every 500 ms (20 s), until POST reports it disabled.
		config(false);
		String answer = "";
		for (int i = 0; i < 40 && !answer.equals("{\"enabled\":false}"); i++, Thread.sleep(500)) {
			answer = send("POST", "/digitalcontext", null).body();
		}
		assertEquals("{\"enabled\":false}", answer);
	}

	@Test
	void whatsNew() throws Exception {
		// What's New entries come from the documentation list in the user file: the global list
		// holds the 11_1_7 entry, dashboard has entries scoped to dashboard, and story has none.
		assertTrue(get("/whatsnew").body().contains("\"id\":\"wns-11_1_7-__global__\""));
		assertTrue(get("/whatsnew/dashboard").body().contains("\"scope\":\"dashboard\""));
		assertEquals("[]", get("/whatsnew/story").body());
	}

	/**
	 * Runs as background work would, with a TrustedHttpServletRequest that carries nothing of a
	 * user. It adds a customization named name, with the zip Base64-encoded as its data, to the
	 * given content manager folder.
	 */
	private static void addToContentManager(String folder, String name, byte[] zip) throws IOException {
		TrustedHttpServletRequest request = new TrustedHttpServletRequest();
		new ContentManager(request, new BiBus(SoapTransportFactory.getInstance().create(), new TrustedContext(request), "/"))
				.add("/catalog/catalogFolder[@name='" + folder + "']", "customization", new JsonObject().set("defaultName", name)
						.set("data", Base64.getEncoder().encodeToString(zip)), "update");
	}

	private static void user(String theme) throws IOException {
		user(theme, null);
	}

	private static void user(String theme, String loginPage) throws IOException {
		user(theme, loginPage, "\"canUsePortalAdministrationTool\"");
	}

	/**
	 * Rewrites the file the content manager server answers from. capabilities is inserted raw into
	 * a JSON array, so callers pass quoted names, or "" for none. The login page is left out of
	 * the public profile when null.
	 */
	private static void user(String theme, String loginPage, String capabilities) throws IOException {
		write("standin.json", "{\"user\":{\"account\":{\"id\":\"u1\",\"tenantID\":\"\",\"isSystemAdmin\":true},"
				+ "\"parameters\":[{\"name\":\"psNextUserId\",\"value\":[{\"use\":\"psn-1\"}]}],"
				+ "\"capabilities\":[" + capabilities + "],\"permissions\":[\"read\",\"write\"],"
				+ "\"user_profile_settings\":{\"ui_theme\":\"" + theme + "\"},\"public_profile_settings\":{"
				+ (loginPage == null ? "" : "\"ui_loginPage\":\"" + loginPage + "\"") + "},"
				+ "\"entitlements\":{\"tenant_id\":\"t1\",\"user_id\":\"psn-1\",\"account_id\":\"a1\",\"subscription_id\":\"sub-1\","
				+ "\"entitled_parts\":[{\"type\":\"premium\"}]}},"
				+ "\"documentation\":[\"c_ca_nf_11_1_7_container.html\",\"c_ca_nf_11_1_7_dashboards.html\"]}");
	}

	/**
	 * Digital context on or off, the SSO URLs that sso() expects, and an AAA.global XML block of
	 * parameters.
	 */
	private static void config(boolean digitalContext) throws IOException {
		write("config.properties", "Glass.digitalContextEnabled=" + digitalContext + "\nGlass.sso_login=https://sso.example.com/login\n"
				+ "Glass.sso_logout=https://sso.example.com/logout\nAAA.global=<c><parameter name=\"bssHostnamePort\"><value>"
				+ "psn.example.com</value></parameter><parameter name=\"bssPath\"><value>/psn</value></parameter>"
				+ "<parameter name=\"psc\"><value>dXNlcjpwdw==</value></parameter></c>\n");
	}

	private static HttpRequest.Builder request(String path) {
		return HttpRequest.newBuilder(URI.create(base + path));
	}

	private static HttpResponse<String> get(String path) throws Exception {
		return HTTP.send(request(path).build(), HttpResponse.BodyHandlers.ofString());
	}

	private static byte[] getBytes(String path) throws Exception {
		return HTTP.send(request(path).build(), HttpResponse.BodyHandlers.ofByteArray()).body();
	}

	/**
	 * Every request is sent with the zip content type; a null body is sent as no body, as for
	 * DELETE.
	 */
	private static HttpResponse<String> send(String method, String path, byte[] zip) throws Exception {
		return HTTP.send(request(path).header("Content-Type", "application/zip").method(method, zip == null
				? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(zip)).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	/** A zip of spec.json (left out when null) and name/content pairs. */
	private static byte[] zip(String spec, String... files) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// i starts at -1 so the first pass writes spec.json. After that, i = 1, 3, ... pairs
			// files[i - 1] as an entry name with files[i] as its content. For zip(spec,
			// "logo.png", "PNG"), i = -1 writes spec.json, i = 1 writes logo.png, and i = 3 ends
			// the loop.
			for (int i = -1; i < files.length; i += 2) {
				zip.putNextEntry(new ZipEntry(i < 0 ? "spec.json" : files[i - 1]));
				zip.write((i < 0 ? spec : files[i]).getBytes(StandardCharsets.UTF_8));
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * Returns the text of the zip's spec.json entry, or "" when there is none.
	 */
	private static String unzip(byte[] zip) throws IOException {
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				if (e.getName().equals("spec.json")) {
					return new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
		}
		return "";
	}

	private static void write(String path, Object content) throws IOException {
		Path file = dir.resolve(path);
		// Creates missing parent folders, so a path such as perspectives/base/locales/... can be
		// written directly; content is raw bytes or a UTF-8 string.
		Files.createDirectories(file.getParent());
		Files.write(file, content instanceof byte[] ? (byte[]) content : ((String) content).getBytes(StandardCharsets.UTF_8));
	}

	private static String log() throws IOException {
		return new String(Files.readAllBytes(dir.resolve("app.log")), StandardCharsets.UTF_8);
	}

	/**
	 * Standard Base64 alphabet with padding, which the urls endpoint is expected to decode.
	 */
	private static String b64(String url) {
		return Base64.getEncoder().encodeToString(url.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Port 0 lets the operating system choose; the socket is closed on return so the caller can
	 * bind that port.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
