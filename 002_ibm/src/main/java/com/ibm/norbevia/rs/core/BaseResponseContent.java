/*
 * Wraps a response stream so it closes itself at end of input, alongside an optional byte length.
 */
package com.ibm.norbevia.rs.core;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.AutoCloseInputStream;

public class BaseResponseContent implements ResponseContent {

	private final InputStream is;

	private final int contentLenght;

	public BaseResponseContent(InputStream is) {
		// -1 stands for an unknown content length.
		this(is, -1);
	}

	public BaseResponseContent(InputStream is, int contentLenght) {
		// AutoCloseInputStream closes the wrapped stream once it reaches end of input; release()
		// closes it sooner when reading stops early.
		this.is = new AutoCloseInputStream(is);
		this.contentLenght = contentLenght;
	}

	@Override
	public InputStream getContentStream() {
		return is;
	}

	@Override
	public int lenght() {
		return contentLenght;
	}

	@Override
	public void release() {
		IOUtils.closeQuietly(is);
	}
}
