package com.norbevia.logging;

import com.norbevia.indications.LogAuditIndication;
import com.norbevia.indications.LogTypedLoggerLegacy;

import org.apache.logging.log4j.Logger;

/**
 *Java typed logging component for audit trail logging
 *of entire (external) BIBus requests and responses, with the following helper methods:
 *
 *logRequest  -- logs the argument as an entire BIBus request
 *logResponse -- logs the argument as an entire BIBus response
 *
 * @see LogAuditMessage
 *
 */
public class LogBusRequestLogger extends LogTypedLoggerLegacy implements LogConstants
{

	/**
	 * LogBusRequestLogger 
	 * constructor is protected because it should only be 
	 * constructed by static method getCogLogger().
	 *
	 */
	protected LogBusRequestLogger(String name, Logger l4j2Logger, Class<?> clazz) {

		super(name, l4j2Logger, (Class) clazz);
	}

	/**
	 * Retrieve a logger for the specified component (category + .Request)
	 *
	 *@param compName <code>String</code> identifier for the component
	 *@return the <code>Logger</code> for the component 
	 *@throws LogException if an exception occurs
	 *
	 */

	public static LogBusRequestLogger getCogLogger(String compName)	throws LogException
	{
		try
		{
			// The name is "Audit.RTUsage." + compName + ".Request". Requests and responses both go
			// through this one logger.
			return (LogBusRequestLogger)(getInstance("Audit.RTUsage." + compName + ".Request", LogAuditIndication.class, LogBusRequestLogger::new));
		}
		catch (Exception e)
		{

			LogException ex = new LogException();
			ex.init(e, LogRuntimeException.getLogMessage(1)); // Log Runtime API Error
			throw ex;
		}
	}
    
	/**
	 * Check if the logger is enabled.
	 * @return true if enabled.
	 */
	
	public boolean isEnabled() {
		// 20000 matches the level the bus request and response setters give an unset message.
		return super.isEnabled(20000);
	}

	/**
	 * This method facilitates access to the superclass log() method for clients which build
	 * <code>LogAuditMessage</code> themselves.
	 *
	 */
	public void log(LogAuditMessage lkm) {
		super.log(lkm);
	}
	/**
	 * Log an incoming BIBus request given as XML string; the message is constructed
	 * from execution context and request representation by the component itself 
	 *
	 */
	
	public void logRequest(LogExecutionContext context, String logData)
	{
		// When level 20000 is disabled, the request is dropped silently and no message is built.
		if (super.isEnabled(20000)) {
			LogAuditMessage lkm = new LogAuditMessage(context);
			lkm.setBusRequestLogData(logData);
			super.log(lkm);
		}
	}
	
	/**
	 * Same check as logRequest. Only the wrapping tag and the default operation "Response" differ.
	 */
	public void logResponse(LogExecutionContext context, String logData)
	{
		if (super.isEnabled(20000)) {
			LogAuditMessage lkm = new LogAuditMessage(context);
			lkm.setBusResponseLogData(logData);
			super.log(lkm);
		}
	}
	
}
