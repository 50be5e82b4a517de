package com.norbevia.logging;

/**
 * The context a message is logged in: component, build and the request it belongs to.
 */
public class LogExecutionContext
{
	public String m_compID;
	public int m_buildNo;
	public String m_sessionID;
	public String m_requestID;
	public String m_stepID;
	public String m_subRequestID;
}
