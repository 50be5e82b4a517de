/*
 * Stand-in for the dispatcher's MIME parser (not served): the parts of a multipart body, each as a
 * stream that starts with the part's header lines, a blank line, then the part's content.
 */
package com.norbevia.pogo.http.mime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MIMEPartParser implements Iterator<Object>
{
	private final Iterator<InputStream> parts;

	public MIMEPartParser(InputStream body, String boundary) throws IOException {
		byte[] all = body.readAllBytes();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		List<InputStream> found = new ArrayList<>();
		int start = indexOf(all, delimiter, 0);
		while (start >= 0) {
			int from = start + delimiter.length;
			// "--" after a delimiter closes the body
			if (from + 1 < all.length && all[from] == '-' && all[from + 1] == '-') {
				break;
			}
			from += 2; // CRLF after the delimiter
			int next = indexOf(all, delimiter, from);
			if (next < 0) {
				break;
			}
			ByteArrayOutputStream part = new ByteArrayOutputStream();
			part.write(all, from, Math.max(0, next - 2 - from)); // CRLF before the next delimiter
			found.add(new ByteArrayInputStream(part.toByteArray()));
			start = next;
		}
		this.parts = found.iterator();
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	@Override
	public boolean hasNext() {
		return parts.hasNext();
	}

	@Override
	public Object next() {
		return parts.next();
	}
}
