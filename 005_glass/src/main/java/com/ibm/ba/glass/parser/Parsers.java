/*
 * Runs a list of parsers over input specs, then merges their outputs into one JSON object. readAll
 * passes one spec to every parser in list order. writeAll then lets each parser add its data,
 * either to a new object or to a spec the caller gives.
 */
package com.ibm.ba.glass.parser;

import java.util.Arrays;
import java.util.List;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Parsers {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(Parsers.class);
	
	private List<Parser> listOfParsers = Arrays.asList(new Parser[] {});
	
	public Parsers(List<Parser> listOfParsers) {
		this.listOfParsers = listOfParsers;
	}
	
	public void readAll(JSONObject spec) {
		for (Parser parser : listOfParsers) {
			parser.read(spec);
		}
	}
	
	public JSONObject writeAll() {
		JSONObject processedData = new JSONObject();
		
		writeAll(processedData);
		
		return processedData;
	}
	
	public void writeAll(JSONObject spec) {
		// A null spec is skipped and nothing is written.
		if (spec != null) {
			for (Parser parser : listOfParsers) {
				attemptWrite(parser, spec);
			}
		}
	}

	/**
	 * Each parser's write is caught on its own, so one failure is logged and the other parsers
	 * still write.
	 */
	private void attemptWrite(Parser parser, JSONObject spec) {
		try {
			parser.write(spec);
		}
		catch (JSONException error) {
			LOGGER.error("Unable to write parser data to spec", error);
		}
	}
}
