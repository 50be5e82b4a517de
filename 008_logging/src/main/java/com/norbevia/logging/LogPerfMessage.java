package com.norbevia.logging;

import com.norbevia.cclcorej.util.CCLResourceCounterSet;
import com.norbevia.indications.LogPerfIndication;

/**
 * Performance message carrying the resource counters that LogPerfLogger switches on and off.
 */
public class LogPerfMessage extends LogPerfIndication
{
	private final CCLResourceCounterSet m_rcs = new CCLResourceCounterSet();

	public LogPerfMessage(String compName, int buildNum) {
		super(compName, buildNum);
	}

	public CCLResourceCounterSet getCCLRCS() {
		return m_rcs;
	}

	@Override
	public String toString() {
		return super.toString() + " " + m_rcs;
	}
}
