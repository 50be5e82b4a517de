/*
 * Contract for a parser that gathers data from specs through read and adds what it gathered to an
 * output spec through write.
 */
package com.ibm.ba.glass.parser;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public interface Parser {
	void read(JSONObject spec);
	
	void write(JSONObject spec) throws JSONException;
}
