/*
 * Stand-in for the maker's logging framework (not served): a trace record.
 */
package com.norbevia.indications;

public class LogTraceIndication extends LogIndication
{
	public LogTraceIndication() {
	}

	public LogTraceIndication(String compName, int buildNo) {
		super(compName, buildNo);
	}
}
