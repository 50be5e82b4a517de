/*
 * Stand-in for the maker's logging framework (not served): an audit record of an access, with its
 * status, errors and target object.
 */
package com.norbevia.indications;

import java.util.Arrays;

public class LogAuditAccessIndication extends LogAuditIndication
{
	protected String m_status;
	protected String m_errorMessage;
	protected String m_objectPath;
	protected String m_objectType;
	protected String m_traceLogData;

	public LogAuditAccessIndication() {
	}

	public LogAuditAccessIndication(String compName, int buildNo) {
		super(compName, buildNo);
	}

	public void setStatus(String status) {
		m_status = status;
	}

	public void setErrorMessage(String errorMessage) {
		m_errorMessage = errorMessage;
	}

	public void setErrorMessage(String[] errorMessages) {
		m_errorMessage = errorMessages == null ? null : String.join(" ", Arrays.asList(errorMessages));
	}

	public void setObjectPath(String objectPath) {
		m_objectPath = objectPath;
	}

	public void setObjectType(String objectType) {
		m_objectType = objectType;
	}

	public void setTraceLogData(String traceLogData) {
		m_traceLogData = traceLogData;
	}

	@Override
	public String toString() {
		return super.toString() + " status=" + m_status + " objectType=" + m_objectType + " objectPath=" + m_objectPath
				+ " error=" + m_errorMessage + " trace=" + m_traceLogData;
	}
}
