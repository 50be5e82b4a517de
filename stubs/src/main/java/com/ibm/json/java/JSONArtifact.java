/*
 * Stand-in for the maker's JSON library (not served): a JSON value that writes itself.
 */
package com.ibm.json.java;

import java.io.IOException;
import java.io.Writer;

public interface JSONArtifact
{
	void serialize(Writer writer) throws IOException;

	String serialize() throws IOException;
}
