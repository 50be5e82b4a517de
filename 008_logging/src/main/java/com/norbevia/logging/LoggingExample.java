/*
 * Sets the log4j root level to DEBUG and fills one execution context that serves both an audit
 * record, whose text is the first argument if one is given, and a bus request record. A
 * performance message is then started, left for about 50 ms and stopped, so the stop record covers
 * that pause.
 */
package com.norbevia.logging;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * Example: writes an audit record, a bus request and a timed performance record to the console.
 */
public class LoggingExample
{
	public static void main(String[] args) throws Exception
	{
		Configurator.setRootLevel(Level.DEBUG);
		LogExecutionContext lec = new LogExecutionContext();
		lec.m_compID = "Example";
		lec.m_sessionID = "session-1";
		lec.m_requestID = "request-1";

		LogAuditLogger.getCogUsageLogger("Example").log(lec, 20000, "Login", args.length > 0 ? args[0] : "user logged in");
		LogBusRequestLogger.getCogLogger("Example").logRequest(lec, "<query>sales</query>");

		LogPerfLogger perf = LogPerfLogger.getCogLogger("Example");
		LogPerfMessage timing = new LogPerfMessage("Example", 0);
		perf.logStart(timing);
		Thread.sleep(50);
		perf.logStop(timing);
	}
}
