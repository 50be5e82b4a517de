/*
 * Body of a reply as a stream, with its length and a release hook.
 */
package com.ibm.norbevia.rs.core;

import java.io.InputStream;

public interface ResponseContent {

	InputStream getContentStream();

	int lenght();

	void release();

}
