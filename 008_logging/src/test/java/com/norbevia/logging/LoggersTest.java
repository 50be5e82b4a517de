/*
 * Captures every record reaching the log4j root logger in one StringWriter, with the pattern
 * level, logger name, message, and then drives each typed logger and checks the text it writes.
 * The appender is added once before all tests and the buffer is emptied before each one, so
 * records() holds only the current test's output. Expected lines show the level mapping 10000
 * DEBUG, 20000 INFO, 30000 WARN and 40000 ERROR, the data each message form carries, and the
 * levels refused with LogRuntimeException.
 */
package com.norbevia.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.norbevia.indications.LogTraceIndication;

class LoggersTest {

	/**
	 * Shared by all tests; clear truncates its buffer before each test.
	 */
	private static final StringWriter RECORDS = new StringWriter();

	@BeforeAll
	static void capture() {
		// The cast needs log4j-core as the logging implementation; false asks for the current
		// context.
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		WriterAppender appender = WriterAppender.newBuilder().setName("capture").setTarget(RECORDS)
				.setLayout(PatternLayout.newBuilder().withPattern("%p %c %m%n").build()).build();
		appender.start();
		// With no level or filter the appender takes every event that reaches the root;
		// updateLoggers applies the change to loggers that already exist.
		context.getConfiguration().getRootLogger().addAppender(appender, null, null);
		context.updateLoggers();
	}

	@BeforeEach
	void clear() {
		// Without this, earlier output would satisfy contains checks and break the empty and
		// two-line assertions.
		RECORDS.getBuffer().setLength(0);
	}

	private static String records() {
		return RECORDS.toString();
	}

	/**
	 * Step and subRequest stay null and show as step=null subRequest=null in the expected text.
	 */
	private static LogExecutionContext context() {
		LogExecutionContext lec = new LogExecutionContext();
		lec.m_compID = "Test";
		lec.m_buildNo = 7;
		lec.m_sessionID = "s1";
		lec.m_requestID = "r1";
		return lec;
	}

	@Test
	void auditLoggerWritesEachMessageFormAndEnforcesLevels() throws Exception {
		LogAuditLogger logger = LogAuditLogger.getCogUsageLogger("Test");
		LogNameValueCollection params = new LogNameValueCollection();
		params.add(new LogNameValueElem("a", "1"));

		// Four message forms: an access failure at 30000, a function call, a plain message at
		// 20000 and a prebuilt message carrying bus request data.
		logger.log(context(), 30000, "Failure", new String[] {"bad"}, "Read", "report", "/content/r", params);
		logger.log(context(), "Call", "f", "ok", params);
		logger.log(context(), 20000, "Plain", "text");
		LogAuditMessage message = new LogAuditMessage(context());
		message.setBusRequestLogData("<q/>");
		logger.log(message);

		String out = records();
		// Parameters are written as item elements with CDATA values inside a parameters element.
		assertTrue(out.contains("WARN Audit.RTUsage.Test component=Test build=7 level=30000 data=<parameters><item name=\"a\"><![CDATA[1]]></item></parameters> session=s1 request=r1"), out);
		assertTrue(out.contains("status=Failure objectType=report objectPath=/content/r error=bad"), out);
		// The function-call form goes out at 10000, shown as DEBUG, with its return value ahead of
		// the parameters.
		assertTrue(out.contains("DEBUG Audit.RTUsage.Test component=Test build=7 level=10000 data=<function name=\"f\"><returnvalue><![CDATA[ok]]></returnvalue><parameters><item name=\"a\"><![CDATA[1]]></item></parameters></function>"), out);
		assertTrue(out.contains("data=text session=s1 request=r1 step=null subRequest=null operation=Plain"), out);
		assertTrue(out.contains("INFO Audit.RTUsage.Test component=Test build=7 level=20000 data=<request><q/></request>"), out);

		LogAuditMessage thirdParty = new LogAuditMessage(context());
		thirdParty.setThirdPartyLogData("select 1");
		LogRuntimeException low = assertThrows(LogRuntimeException.class, () -> logger.log(thirdParty));
		assertEquals("Log level not allowed", low.getMessage());
		LogAuditAccessMessage access = new LogAuditAccessMessage(context());
		// An access message raised to 40000 is refused as well.
		access.setLevel(40000);
		assertThrows(LogRuntimeException.class, () -> logger.log(access));
		assertFalse(records().contains("select 1"));
	}

	@Test
	void disabledLevelIsRejectedWithTheLevelError() throws Exception {
		LogAuditLogger admin = LogAuditLogger.getCogAdminLogger("Test");
		// The admin logger is enabled at 50000 but not at 40000, so a 20000 message throws and
		// writes nothing.
		assertFalse(admin.isEnabled(40000));
		assertTrue(admin.isEnabled(50000));
		LogRuntimeException e = assertThrows(LogRuntimeException.class,
				() -> admin.log(context(), 20000, "Plain", "text"));
		assertEquals(LogRuntimeException.getLogMessage(2), e.getMessage());
		assertEquals("", records());
	}

	@Test
	void busRequestLoggerWritesRequestAndResponse() throws Exception {
		LogBusRequestLogger logger = LogBusRequestLogger.getCogLogger("Bus");
		logger.logRequest(context(), "<in/>");
		// A null response is written as an empty response element.
		logger.logResponse(context(), null);
		String out = records();
		assertTrue(out.contains("INFO Audit.RTUsage.Bus.Request component=Test build=7 level=20000 data=<request><in/></request>"), out);
		assertTrue(out.contains("operation=Request"), out);
		assertTrue(out.contains("data=<response></response>"), out);
		assertTrue(out.contains("operation=Response"), out);
	}

	@Test
	void thirdPartyLoggerWritesNativeQuery() throws Exception {
		Log3rdPartyLogger.getCogLogger("Db").log(context(), "select 1");
		assertTrue(records().contains("DEBUG Audit.RTUsage.Db.3rdparty component=Test build=7 level=10000 data=<thirdparty>select 1</thirdparty>"), records());
		assertTrue(records().contains("operation=NativeQuery"), records());
	}

	@Test
	void perfLoggerCountsBetweenStartAndStop() throws Exception {
		LogPerfLogger logger = LogPerfLogger.getCogLogger("Query");
		LogPerfMessage message = new LogPerfMessage("Query", 7);
		logger.logStart(message);
		logger.logStop(message);
		// Start and stop write one line each.
		String[] lines = records().split("\n");
		assertEquals(2, lines.length, records());
		// The start line shows counting=true; the stop line shows counting=false followed by the
		// elapsed time.
		assertTrue(lines[0].startsWith("INFO Perf.Query component=Query build=7") && lines[0].contains("counting=true"), lines[0]);
		assertTrue(lines[1].contains("counting=false elapsedMs="), lines[1]);
	}

	@Test
	void traceLoggerWritesTraceIndication() throws Exception {
		LogTraceIndication trace = new LogTraceIndication("Trc", 7);
		// A trace indication at 40000 appears as ERROR under the logger name Trace.Trc.
		trace.setLevel(40000);
		trace.setLogData("step done");
		LogTraceLogger.getCogLogger("Trc").log(trace);
		assertTrue(records().contains("ERROR Trace.Trc component=Trc build=7 level=40000 data=step done"), records());
	}

	@Test
	void debugLoggerWritesThroughItsConfiguredLevel() throws Exception {
		LogDebugLogger logger = LogDebugLogger.getDebugLogger("Dbg");
		// A debug call below the logger's configured level is dropped, while warn is written
		// together with the exception's text.
		logger.debug("hidden");
		logger.warn("shown", new IllegalStateException("why"));
		String out = records();
		assertFalse(out.contains("hidden"), out);
		assertTrue(out.contains("WARN Norbevia.Debug.Dbg shown"), out);
		assertTrue(out.contains("IllegalStateException: why"), out);
	}
}
