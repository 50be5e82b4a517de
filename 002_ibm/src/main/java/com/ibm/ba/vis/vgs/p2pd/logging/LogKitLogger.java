/*
 * Sends each commons-logging call to up to three sinks: a LogKit logger from the default
 * hierarchy, a commons-logging Log, and the shared Norbevia audit logger. Debug, info and fatal
 * calls reach the first two, error and warn calls reach all three, and trace calls reach only
 * commons-logging. Each is...Enabled check ORs the sinks that its level can reach, so a caller's
 * guard passes when any one of them would record the message.
 */
package com.ibm.ba.vis.vgs.p2pd.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log.Hierarchy;
import org.apache.log.Logger;

/**
 * The LogKit implementation of the {@link org.apache.commons.logging.Log} interface.
 *
 */
public class LogKitLogger implements Log {
	
	/**
	 * Every call is forwarded to both the LogKit logger and commons-logging. Error and warn calls
	 * also go to the Norbevia audit log.
	 */
	private final Logger logKitLogger;
	private final Log aclLog;
	private final GalleryServiceIPFLogging ipfLogger;

	/**
	 * Create logger for class specific logging.
	 * @param classCategory Class category. Used as the logger identifier
	 */
	public LogKitLogger(final Class<?> classCategory) {
		// Both loggers are named by the class name, and the audit logger is the process-wide
		// singleton, so every instance shares one audit sink.
		this(Hierarchy.getDefaultHierarchy().getLoggerFor(classCategory.getName()), LogFactory.getLog(classCategory), GalleryServiceIPFLogging.getInstance());
	}
	
	/**
	 * Lets each sink be supplied directly, for example a stub in place of the audit singleton.
	 */
	LogKitLogger(final Logger logKitLogger, final Log aclLog, final GalleryServiceIPFLogging ipfLogger) {
		this.aclLog = aclLog;
		this.logKitLogger = logKitLogger;
		this.ipfLogger = ipfLogger;
	}
	
	/**
	 * @return The logkit logger for the class instance.
	 */
	public Logger getLogKitLogger(){
		return logKitLogger;
	}
	
	/**
	 * {@link org.apache.commons.logging.Log#debug(java.lang.Object) }
	 * @param message
	 */
	public void debug(Object message) {
		aclLog.debug(message);
		logKitLogger.debug(message.toString());
	}

	/**
	 * {@link org.apache.commons.logging.Log#debug(java.lang.Object, java.lang.Throwable) }
	 * @param message
	 * @param t
	 */
	public void debug(Object message, Throwable t) {
		aclLog.debug(message, t);
		logKitLogger.debug(message.toString(), t);
	}

	public void error(Object message) {
		aclLog.error(message);
		logKitLogger.error(message.toString());
		// The audit logger makes its own error-level check, so there this call is dropped when
		// only the other sinks are enabled.
		ipfLogger.error(message.toString());
	}

	public void error(Object message, Throwable t) {
		aclLog.error(message, t);
		logKitLogger.error(message.toString(), t);
		// The audit entry carries two messages, this text and the throwable's localized message,
		// not the stack trace.
		ipfLogger.error(message.toString(), t);
	}

	public void fatal(Object message) {
		aclLog.fatal(message);
		// LogKit calls the fatal level fatalError.
		logKitLogger.fatalError(message.toString());
	}

	public void fatal(Object message, Throwable t) {
		aclLog.fatal(message, t);
		logKitLogger.fatalError(message.toString(), t);
	}

	public void info(Object message) {
		aclLog.info(message);
		logKitLogger.info(message.toString());
	}

	public void info(Object message, Throwable t) {
		aclLog.info(message, t);
		logKitLogger.info(message.toString(), t);
	}

	public boolean isDebugEnabled() {
		return aclLog.isDebugEnabled() || logKitLogger.isDebugEnabled() || ipfLogger.isDebugEnabled();
	}

	public boolean isErrorEnabled() {
		return aclLog.isErrorEnabled() || logKitLogger.isErrorEnabled() || ipfLogger.isErrorEnabled();
	}

	public boolean isFatalEnabled() {
		// The audit logger is left out because fatal calls never reach it.
		return aclLog.isFatalEnabled() || logKitLogger.isFatalErrorEnabled();
	}

	public boolean isInfoEnabled() {
		return aclLog.isInfoEnabled() || logKitLogger.isInfoEnabled();
	}

	public boolean isTraceEnabled() {
		return aclLog.isTraceEnabled();
	}

	public boolean isWarnEnabled() {
		return aclLog.isWarnEnabled() || logKitLogger.isWarnEnabled() || ipfLogger.isWarnEnabled();
	}

	public void trace(Object message) {
		aclLog.trace(message);
	}

	public void trace(Object message, Throwable t) {
		aclLog.trace(message, t);
	}

	public void warn(Object message) {
		aclLog.warn(message);
		logKitLogger.warn(message.toString());
		ipfLogger.warn(message.toString());
	}

	public void warn(Object message, Throwable t) {
		aclLog.warn(message, t);
		logKitLogger.warn(message.toString(), t);
		ipfLogger.warn(message.toString(), t);
	}
}
