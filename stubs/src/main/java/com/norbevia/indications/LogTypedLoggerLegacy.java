/*
 * Stand-in for the maker's logging framework (not served): the typed logger that subclasses extend,
 * with the log4j 1.x view of its level.
 */
package com.norbevia.indications;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LogTypedLoggerLegacy extends LogTypedLogger
{
	public interface Factory
	{
		LogTypedLoggerLegacy create(String name, Logger l4j2Logger, Class<?> clazz);
	}

	protected LogTypedLoggerLegacy(String name, Logger l4j2Logger, Class<? extends LogIndication> clazz) {
		super(name, l4j2Logger, clazz);
	}

	public static LogTypedLoggerLegacy getInstance(String name, Class<? extends LogIndication> clazz, Factory factory) {
		return (LogTypedLoggerLegacy) lookup(name, n -> factory.create(n, LogManager.getLogger(n), clazz));
	}

	/** The logger's current level as one of the standard log4j 1.x constants. */
	public org.apache.log4j.Level getLevel() {
		org.apache.logging.log4j.Level level = m_logger.getLevel();
		if (level.isMoreSpecificThan(org.apache.logging.log4j.Level.FATAL)) {
			return org.apache.log4j.Level.FATAL;
		}
		if (level.isMoreSpecificThan(org.apache.logging.log4j.Level.ERROR)) {
			return org.apache.log4j.Level.ERROR;
		}
		if (level.isMoreSpecificThan(org.apache.logging.log4j.Level.WARN)) {
			return org.apache.log4j.Level.WARN;
		}
		if (level.isMoreSpecificThan(org.apache.logging.log4j.Level.INFO)) {
			return org.apache.log4j.Level.INFO;
		}
		return org.apache.log4j.Level.DEBUG;
	}
}
