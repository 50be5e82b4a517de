package com.norbevia.logging;

import com.norbevia.indications.LogAuditAccessIndication;

/**
 * Audit message of an access (status, errors, object), built from an execution context.
 */
public class LogAuditAccessMessage extends LogAuditAccessIndication
{
	public LogAuditAccessMessage(LogExecutionContext context)
	{
		super(context.m_compID, context.m_buildNo);
		setSessionID(context.m_sessionID);
		setRequestID(context.m_requestID);
		setStepID(context.m_stepID);
		setSubRequestID(context.m_subRequestID);
	}
}
