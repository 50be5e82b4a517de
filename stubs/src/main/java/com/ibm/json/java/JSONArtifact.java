/*
 * Stand-in for the maker's JSON library (not served): a JSON value that writes itself.
 */
package com.ibm.json.java;

import java.io.IOException;

public interface JSONArtifact
{
	String serialize() throws IOException;
}
