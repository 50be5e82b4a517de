/*
 * Stand-in for the maker's logging framework (not served): a performance record.
 */
package com.norbevia.indications;

public class LogPerfIndication extends LogIndication
{
	public LogPerfIndication() {
	}

	public LogPerfIndication(String compName, int buildNo) {
		super(compName, buildNo);
	}
}
