/*
 * Wraps a servlet request so that its body is read from the given stream instead of the request's
 * own. getInputStream and getReader both read that one stream, so bytes taken through one are gone
 * for the other.
 */
package com.ibm.norbevia.rs.pogo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The host's servlet request, whose body is the given stream: the request's first attachment,
 * already past its header lines.
 */
public class PogoServletRequestWrapper extends HttpServletRequestWrapper {

	private final InputStream body;

	public PogoServletRequestWrapper(HttpServletRequest request, InputStream body) {
		super(request);
		this.body = body;
	}

	@Override
	public ServletInputStream getInputStream() {
		// A new ServletInputStream is built on each call, each with its own finished flag, but all
		// of them read the same body.
		return new ServletInputStream() {
			private boolean finished;

			@Override
			public int read() throws IOException {
				int b = body.read();
				// finished turns true once body returns -1. Before the first read it is false.
				finished = b < 0;
				return b;
			}

			@Override
			public boolean isFinished() {
				return finished;
			}

			@Override
			public boolean isReady() {
				// Reads block on body, so the stream claims to be ready, and non-blocking
				// listeners are refused.
				return true;
			}

			@Override
			public void setReadListener(ReadListener listener) {
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public BufferedReader getReader() {
		// Always decodes as UTF-8, whatever encoding the request declares.
		return new BufferedReader(new InputStreamReader(body, StandardCharsets.UTF_8));
	}
}
