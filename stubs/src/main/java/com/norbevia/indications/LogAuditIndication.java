/*
 * Stand-in for the maker's logging framework (not served): an audit record with its execution
 * context and operation.
 */
package com.norbevia.indications;

public class LogAuditIndication extends LogIndication
{
	protected String m_sessionID;
	protected String m_requestID;
	protected String m_stepID;
	protected String m_subRequestID;
	protected String m_operation;

	public LogAuditIndication() {
	}

	public LogAuditIndication(String compName, int buildNo) {
		super(compName, buildNo);
	}

	public void setSessionID(String sessionID) {
		m_sessionID = sessionID;
	}

	public void setRequestID(String requestID) {
		m_requestID = requestID;
	}

	public void setStepID(String stepID) {
		m_stepID = stepID;
	}

	public void setSubRequestID(String subRequestID) {
		m_subRequestID = subRequestID;
	}

	public void setOperation(String operation) {
		m_operation = operation;
	}

	@Override
	public String toString() {
		return super.toString() + " session=" + m_sessionID + " request=" + m_requestID + " step=" + m_stepID
				+ " subRequest=" + m_subRequestID + " operation=" + m_operation;
	}
}
