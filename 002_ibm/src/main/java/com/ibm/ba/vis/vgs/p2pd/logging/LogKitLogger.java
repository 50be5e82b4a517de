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
		this(Hierarchy.getDefaultHierarchy().getLoggerFor(classCategory.getName()), LogFactory.getLog(classCategory), GalleryServiceIPFLogging.getInstance());
	}
	
	/**
	 * This constructor is package-private so the three sinks can be supplied directly instead of
	 * being looked up by class name.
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
	 * @param arg0
	 */
	public void debug(Object arg0) {
		aclLog.debug(arg0);
		// commons-logging receives the message first. A null message then throws
		// NullPointerException from toString, so the remaining sinks get nothing.
		logKitLogger.debug(arg0.toString());
	}

	/**
	 * {@link org.apache.commons.logging.Log#debug(java.lang.Object, java.lang.Throwable) }
	 * @param arg0
	 * @param arg1
	 */
	public void debug(Object arg0, Throwable arg1) {
		aclLog.debug(arg0, arg1);
		logKitLogger.debug(arg0.toString(), arg1);
	}

	public void error(Object arg0) {
		aclLog.error(arg0);
		logKitLogger.error(arg0.toString());
		ipfLogger.error(arg0.toString());
	}

	public void error(Object arg0, Throwable arg1) {
		aclLog.error(arg0, arg1);
		logKitLogger.error(arg0.toString(), arg1);
		ipfLogger.error(arg0.toString(), arg1);
	}

	public void fatal(Object arg0) {
		aclLog.fatal(arg0);
		logKitLogger.fatalError(arg0.toString());
	}

	public void fatal(Object arg0, Throwable arg1) {
		aclLog.fatal(arg0, arg1);
		logKitLogger.fatalError(arg0.toString(), arg1);
	}

	public void info(Object arg0) {
		aclLog.info(arg0);
		logKitLogger.info(arg0.toString());
	}

	public void info(Object arg0, Throwable arg1) {
		aclLog.info(arg0, arg1);
		logKitLogger.info(arg0.toString(), arg1);
	}

	public boolean isDebugEnabled() {
		// This returns true when any one sink accepts the level, so a caller may build a message
		// that some sinks then drop.
		return aclLog.isDebugEnabled() || logKitLogger.isDebugEnabled() || ipfLogger.isDebugEnabled();
	}

	public boolean isErrorEnabled() {
		return aclLog.isErrorEnabled() || logKitLogger.isErrorEnabled() || ipfLogger.isErrorEnabled();
	}

	public boolean isFatalEnabled() {
		// The audit log is not consulted for fatal or info, because those calls never reach it.
		return aclLog.isFatalEnabled() || logKitLogger.isFatalErrorEnabled();
	}

	public boolean isInfoEnabled() {
		return aclLog.isInfoEnabled() || logKitLogger.isInfoEnabled();
	}

	public boolean isTraceEnabled() {
		// Trace output reaches commons-logging only; LogKit receives no trace calls.
		return aclLog.isTraceEnabled();
	}

	public boolean isWarnEnabled() {
		return aclLog.isWarnEnabled() || logKitLogger.isWarnEnabled() || ipfLogger.isWarnEnabled();
	}

	public void trace(Object arg0) {
		aclLog.trace(arg0);
	}

	public void trace(Object arg0, Throwable arg1) {
		aclLog.trace(arg0, arg1);
	}

	public void warn(Object arg0) {
		aclLog.warn(arg0);
		logKitLogger.warn(arg0.toString());
		ipfLogger.warn(arg0.toString());
	}

	public void warn(Object arg0, Throwable arg1) {
		aclLog.warn(arg0, arg1);
		logKitLogger.warn(arg0.toString(), arg1);
		ipfLogger.warn(arg0.toString(), arg1);
	}
}
