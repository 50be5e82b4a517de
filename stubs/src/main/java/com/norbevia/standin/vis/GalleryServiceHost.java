/*
 * Stand-in for the product's request dispatcher hosting the visualization gallery service (the
 * maker's host, not served): creates the handler class by name, configures it from system
 * properties (-Dpogo.config.NAME gives the setting NAME), and turns each HTTP request under /vis
 * into the dispatcher's MessageContext: the request envelope (query string as form fields,
 * REQUEST_METHOD, SCRIPT_NAME, the user's timeZoneID), path_info, a servlet view of the request,
 * the body as an attachment stream (header lines, blank line, body) and the locale. It writes back
 * the status, the header lines and the body of the handler's response attachment.
 */
package com.norbevia.standin.vis;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.BasicHandler;
import com.norbevia.pogo.pdk.Configuration;
import com.norbevia.pogo.pdk.MessageContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Wraps a BasicHandler, found by class name, as a JDK HTTP handler: register adds it under /vis,
 * the constructor configures it from pogo.config system properties, and handle builds a
 * MessageContext from the exchange, runs invokeImpl, then copies the status, header lines and body
 * of the first response attachment back, answering 500 on any exception.
 */
public class GalleryServiceHost implements HttpHandler
{
	public static final String SERVICE_CLASS = "com.ibm.ba.vis.vgs.p2pd.VisualisationGalleryService";

	private final BasicHandler service;

	public GalleryServiceHost(BasicHandler service) {
		this.service = service;
		service.configure(new Configuration() {
			@Override
			public String getValue(String name) {
				return System.getProperty("pogo.config." + name, "");
			}

			@Override
			public ICCLConfiguration getICCLConfiguration() {
				return CCLConfigurationFactory.getInstance();
			}
		});
	}

	/**
	 * Serves the gallery service under /vis when it is on the class path.
	 */
	public static void register(HttpServer server) throws IOException {
		try {
			Class<?> serviceClass = Class.forName(SERVICE_CLASS);
			server.createContext("/vis", new GalleryServiceHost((BasicHandler) serviceClass.getDeclaredConstructor().newInstance()));
		} catch (ClassNotFoundException e) {
			return;
		} catch (ReflectiveOperationException e) {
			throw new IOException("Cannot create " + SERVICE_CLASS, e);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			MessageContext mc = messageContext(exchange);
			service.invokeImpl(mc);
			respond(exchange, mc);
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	MessageContext messageContext(HttpExchange exchange) throws IOException {
		MessageContext mc = new MessageContext();
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> env = new HashMap<>();
		env.put("REQUEST_METHOD", exchange.getRequestMethod());
		env.put("SCRIPT_NAME", "");
		mc.setProperty("request.envelope", new BIBusEnvelope(query == null ? "" : query, env,
				Collections.singletonMap("timeZoneID", TimeZone.getDefault().getID())));
		mc.setProperty("path_info", exchange.getRequestURI().getPath());
		mc.setProperty("http_servlet_request", servletRequest(exchange));
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (body.length > 0) {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			String headers = (type == null ? "" : "Content-Type: " + type + "\r\n") + "Content-Length: " + body.length + "\r\n\r\n";
			List<InputStream> attachments = new ArrayList<>();
			attachments.add(new SequenceInputStream(new ByteArrayInputStream(headers.getBytes(StandardCharsets.UTF_8)),
					new ByteArrayInputStream(body)));
			mc.setProperty("request.attachments", attachments);
		}
		String language = exchange.getRequestHeaders().getFirst("Accept-Language");
		if (language != null) {
			mc.setProperty("locale", Locale.forLanguageTag(language.split("[,;]")[0].trim()));
		}
		return mc;
	}

	/**
	 * The servlet request members the service reads: URL, method, query, headers and cookies.
	 */
	private static HttpServletRequest servletRequest(HttpExchange exchange) {
		return (HttpServletRequest) Proxy.newProxyInstance(GalleryServiceHost.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getRequestURL":
						return new StringBuffer("http://127.0.0.1:" + exchange.getLocalAddress().getPort()
								+ exchange.getRequestURI().getRawPath());
					case "getRequestURI":
						return exchange.getRequestURI().getRawPath();
					case "getMethod":
						return exchange.getRequestMethod();
					case "getQueryString":
						return exchange.getRequestURI().getRawQuery();
					case "getHeader":
						return exchange.getRequestHeaders().getFirst((String) args[0]);
					case "getHeaderNames":
						return Collections.enumeration(exchange.getRequestHeaders().keySet());
					case "getCookies":
						return cookies(exchange.getRequestHeaders().getFirst("Cookie"));
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					case "toString":
						return "request " + exchange.getRequestURI();
					default:
						// Every other request method gives null here, so one with a primitive
						// result such as getContentLength or getIntHeader throws
						// NullPointerException, unlike a servlet container, which returns -1 when
						// the length or header is missing.
						return null;
					}
				});
	}

	private static Cookie[] cookies(String header) {
		if (header == null) {
			return null;
		}
		List<Cookie> cookies = new ArrayList<>();
		for (String pair : header.split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				cookies.add(new Cookie(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim()));
			}
		}
		return cookies.toArray(new Cookie[0]);
	}

	private static void respond(HttpExchange exchange, MessageContext mc) throws IOException {
		int status = Integer.parseInt(mc.getStrProperty("response.status_code"));
		Iterator<?> attachments = (Iterator<?>) mc.getProperty("response.attachments");
		try (InputStream in = (InputStream) attachments.next()) {
			String line;
			while (!(line = readLine(in)).isEmpty()) {
				int colon = line.indexOf(':');
				if (colon > 0 && !line.regionMatches(true, 0, "Content-Length", 0, colon)) {
					exchange.getResponseHeaders().add(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
			}
			byte[] body = in.readAllBytes();
			boolean empty = body.length == 0 || status == 304 || "HEAD".equals(exchange.getRequestMethod());
			exchange.sendResponseHeaders(status, empty ? -1 : body.length);
			if (!empty) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString(StandardCharsets.UTF_8);
	}
}
