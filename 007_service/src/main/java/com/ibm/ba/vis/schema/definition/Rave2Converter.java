package com.ibm.ba.vis.schema.definition;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a renderer's built-in bundle into a bundle definition.
 */
public interface Rave2Converter {

	InputStream convert(String rave2BundleName) throws IOException;
}
