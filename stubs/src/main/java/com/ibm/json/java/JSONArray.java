/*
 * Stand-in for the maker's JSON library (not served): a JSON array as an ArrayList.
 */
package com.ibm.json.java;

import java.util.ArrayList;

import com.norbevia.standin.json.JacksonJson;

public class JSONArray extends ArrayList<Object> implements JSONArtifact
{
	private static final long serialVersionUID = 1L;

	@Override
	public String serialize() {
		return JacksonJson.toString(this);
	}

	@Override
	public String toString() {
		return serialize();
	}
}
