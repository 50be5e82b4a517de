/*
 * Stand-in for the maker's logging framework (not served): the common parent of the indications
 * that the typed loggers write. Its text is the record that log4j 2 writes.
 */
package com.norbevia.indications;

public abstract class LogIndication
{
	protected String m_compName;
	protected int m_buildNo;
	/** Integer.MAX_VALUE marks the level as unset. */
	protected int m_level = Integer.MAX_VALUE;
	protected String m_logData;

	protected LogIndication() {
		this(null, Integer.getInteger("com.norbevia.buildNumber", 0));
	}

	protected LogIndication(String compName, int buildNo) {
		m_compName = compName;
		m_buildNo = buildNo;
	}

	public int getLevel() {
		return m_level;
	}

	public void setLevel(int level) {
		m_level = level;
	}

	public int getBuildNumber() {
		return m_buildNo;
	}

	public void setLogData(String logData) {
		m_logData = logData;
	}

	@Override
	public String toString() {
		return "component=" + m_compName + " build=" + m_buildNo + " level=" + m_level + " data=" + m_logData;
	}
}
