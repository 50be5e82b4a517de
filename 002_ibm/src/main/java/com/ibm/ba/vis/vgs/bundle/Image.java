package com.ibm.ba.vis.vgs.bundle;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image of a bundle: its name, size, media type and the relation it plays (icon, preview).
 */
public interface Image {

	InputStream getImage() throws IOException;

	String getSize();

	String getName();

	String getMimeType();

	String getRelType();
}
