/*
 * Stand-in for the maker's logging framework (not served): a named logger that accepts one kind of
 * indication and writes it through log4j 2. Level codes 10000..50000 are debug, info, warn, error,
 * fatal; an unset level is written as info.
 */
package com.norbevia.indications;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LogTypedLogger
{
	private static final Map<String, LogTypedLogger> LOGGERS = new ConcurrentHashMap<>();

	protected final String m_name;
	protected final Logger m_logger;
	protected final Class<? extends LogIndication> m_indicationClass;

	protected LogTypedLogger(String name, Logger l4j2Logger, Class<? extends LogIndication> clazz) {
		m_name = name;
		m_logger = l4j2Logger;
		m_indicationClass = clazz;
	}

	public static LogTypedLogger getInstance(String name, Class<? extends LogIndication> clazz) {
		return LOGGERS.computeIfAbsent(name, n -> new LogTypedLogger(n, LogManager.getLogger(n), clazz));
	}

	static LogTypedLogger lookup(String name, java.util.function.Function<String, LogTypedLogger> factory) {
		return LOGGERS.computeIfAbsent(name, factory);
	}

	public boolean isEnabled(int level) {
		return m_logger.isEnabled(toLevel(level));
	}

	public void log(LogIndication indication) {
		if (!m_indicationClass.isInstance(indication)) {
			throw new IllegalArgumentException(m_name + " takes " + m_indicationClass.getName() + " only");
		}
		m_logger.log(toLevel(indication.getLevel()), indication.toString());
	}

	static Level toLevel(int level) {
		if (level == Integer.MAX_VALUE) {
			return Level.INFO;
		}
		return level < 20000 ? Level.DEBUG : level < 30000 ? Level.INFO : level < 40000 ? Level.WARN
				: level < 50000 ? Level.ERROR : Level.FATAL;
	}
}
