/*
 * Stand-in for the maker's BI bus transport (not served): POSTs a message to the content manager
 * and answers the reply's bytes, through the JDK HTTP client.
 */
package com.ibm.bi.soap.services;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;

public class SoapTransport
{
	private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

	private final URI endpoint;

	public SoapTransport(String endpoint) {
		this.endpoint = URI.create(endpoint);
	}

	public byte[] send(byte[] message, Map<String, String> headers) throws IOException {
		HttpRequest.Builder request = HttpRequest.newBuilder(endpoint).timeout(Duration.ofSeconds(60))
				.header("Content-Type", "application/json; charset=UTF-8")
				.POST(HttpRequest.BodyPublishers.ofByteArray(message));
		headers.forEach(request::header);
		try {
			HttpResponse<byte[]> response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
			if (response.statusCode() != 200) {
				throw new IOException("Content manager answered " + response.statusCode() + ": "
						+ new String(response.body(), "UTF-8"));
			}
			return response.body();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
	}
}
