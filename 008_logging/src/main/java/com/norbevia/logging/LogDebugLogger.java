package com.norbevia.logging;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Logger class for Norbevia debug category logging
 */

public class LogDebugLogger extends Logger implements LogConstants
{

	/**
	 * LogDebugLogger
	 * constructor is protected because it should only be
	 * constructed by static method getDebugLogger().
	 */
	protected LogDebugLogger(String name) {
		super(name);
	}

	/**
	 * Always returns true, whatever was passed to setDebugRootLoggerConfigured.
	 */
	@Deprecated
	public boolean debugRootLoggerConfigured() {
		return true;
	}

	/**
	 * Does nothing. The value is ignored.
	 */
	@Deprecated
	public void setDebugRootLoggerConfigured(boolean confValue) {
	}

	/**
	 * Does nothing.
	 */
	@Deprecated
	public static synchronized void configureDebugRoot() {
	}

	/**
	 * Static method that creates if necessary
	 * a logger and returns the instance.
	 *
	 * @param loggerName
	 *
	 * @return instance of LogDebugLogger
	 *
	 * @throws com.norbevia.logging.LogException
	 *  Thrown if a <code>LogException</code> occurs.
	 */
	public static LogDebugLogger getDebugLogger(String loggerName) throws LogException {
		try {
			// The name is "Norbevia.Debug." + loggerName. If a logger of that name already exists as
			// another class, the cast throws and the caller gets a LogException.
			return (LogDebugLogger)Logger.getLogger("Norbevia.Debug." + loggerName, LogDebugLogger::new);
		} catch (Exception e) {
			LogException ex = new LogException();
			ex.init(e, LogRuntimeException.getLogMessage(1)); // Log Runtime API Error
			throw ex;
		}
	}

	/**
	 * Does nothing. configFile is ignored, and nothing is ever thrown despite the declaration.
	 */
	@Deprecated
	public static void configure(String configFile) throws Exception {
	}

	/**
	 * Outputs a message to the log file that the string msg is at the debug level (10000). This is an overloaded version.
	 * 
	 * @param logMsg Should be a string with the message written in the log file.
	 */
	public void debug(Object logMsg) {
		// Each of these overloads passes its fixed level to log(Level, Object), so log4j's level
		// check still decides whether anything is written.
		super.log(Level.DEBUG, logMsg);
	}

	/**
	 * Outputs a message to the log file that the string msg is at the debug level (10000) and that there was a problem throwing the expection t1. This is an overloaded version.
	 * 
	 * @param logMsg Should be a string with the message written in the log file.
	 * @param t1 Should be a exception that was thrown so that there is a better understanding of the debug message.
	 */
	public void debug(Object logMsg, Throwable t1) {
		super.log(Level.DEBUG, logMsg, t1);
	}

	/**
	 * Outputs an message to the log file that the string msg is at the information level (20000). This is an overloaded version.
	 * 
	 * @param logMsg Should be a string with the message written in the log file.
	 */
	public void info(Object logMsg) {
		super.log(Level.INFO, logMsg);
	}

	/**
	 * Outputs an message to the log file that the string msg is at the information level (20000) and that there was a problem throwing the expection t1. This is an overloaded version.
	 * 
	 * @param logMsg Should be a string with the message written in the log file.
	 * @param t1 Should be a exception that was thrown so that there is a better understanding of the info message.
	 */
	public void info(Object logMsg, Throwable t1) {
		super.log(Level.INFO, logMsg, t1);
	}

	/**
	 * Outputs a message to the log file that the string msg is at the warning level (Level.WARN). This is an overloaded version.
	 * 
	 * @param logMsg Should be a string with the message written in the log file.
	 */
	public void warn(Object logMsg) {
		super.log(Level.WARN, logMsg);
	}

	/**
	 * Outputs a message to the log file that the string msg is at the warning level (Level.WARN) and that there was a problem throwing the expection t1. This is an overloaded version.
	 * 
	 * @param logMsg Should be a string with the message written in the log file.
	 * @param t1 Should be a exception that was thrown so that there is a better understanding of the warning message.
	 */
	public void warn(Object logMsg, Throwable t1) {
		super.log(Level.WARN, logMsg, t1);
	}

	/**
	 * Outputs a message to the log file that the string msg is at the error level (ERROR). This is an overloaded version.
	 * 
	 * @param logMsg Should be a string with the message written in the log file.
	 */
	public void error(Object logMsg) {
		super.log(Level.ERROR, logMsg);
	}

	/**
	 * Outputs a message to the log file that the string msg is at the error level (ERROR) and that there was a problem throwing the expection t1. This is an overloaded version.
	 * 
	 * @param logMsg Should be a string with the message written in the log file.
	 * @param t1 Should be a exception that was thrown so that there is a better understanding of the error message.
	 */
	public void error(Object logMsg, Throwable t1) {
		super.log(Level.ERROR, logMsg, t1);
	}

	/**
	 * Does nothing. Filtering stays with the logger's configured level.
	 */
	@Deprecated
	public void setLoggingLevel(int logLev) {
	}

	/**
	 * Does nothing. The output destination is not changed.
	 */
	@Deprecated
	public synchronized void setLogFile(String filename) {
	}
}
