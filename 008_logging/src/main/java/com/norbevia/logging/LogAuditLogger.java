package com.norbevia.logging;

import com.norbevia.indications.LogAuditIndication;
import com.norbevia.indications.LogIPFControl;
import com.norbevia.indications.LogTypedLoggerLegacy;

import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Level;
import org.apache.logging.log4j.Logger;

/**
 *Java typed logging component for audit trail logging.
 *
 *@see LogAuditMessage
 */
public class LogAuditLogger extends LogTypedLoggerLegacy implements Observer, LogConstants
{
	/**
	 * LogAuditLogger 
	 * constructor is protected because it should only be 
	 * constructed by the static getCog*Logger() methods.
	 *
	 */
	protected LogAuditLogger(String name, Logger l4j2Logger, Class<?> clazz) {
		super(name, l4j2Logger, (Class) clazz);
	}

	// audit Booleans (must be updated every time config Indications are changed)
	// the only way these get updated is by overriding update method of Observer
	protected boolean enabled_Service	   = true;
	/**
	 * Until setEnabledProperties runs, only service events are flagged, which is the same as the
	 * FATAL mapping.
	 */
	protected boolean enabled_UserSession = false;
	protected boolean enabled_UserAction  = false;
	protected boolean enabled_BusRequest  = false;
	protected boolean enabled_Detail		= false;

    /**
	 * Retrieve a logger for the specified component.
	 *
	 *@param logPrefix <code>String</code> identifier for the type of logger
	 *@param loggerName <code>String</code> identifier for the component
	 *@return the <code>Logger</code> for the component 
	 *@throws LogException if an expcetion occurs
	 */

	private static LogAuditLogger getALogger(String logPrefix, String loggerName) throws LogException
	{
		LogAuditLogger tLogger = null;
		try {
			// The name is the prefix joined to the component name, so "Audit." + "X" gives
			// "Audit.X".
			tLogger = (LogAuditLogger)getInstance(
					logPrefix + loggerName, LogAuditIndication.class, LogAuditLogger::new);

			// Once registered, update() recomputes the flags whenever the configuration changes.
			// The lines below set them for the current level.
			LogIPFControl.addConfigObserver(tLogger);

			// the level of the logger is initialized by the superclass
			Level myLevel = tLogger.getLevel();

			// save the enabled state of the various logging levels
			tLogger.setEnabledProperties(myLevel);

		} 
		catch (Exception e)
		{
			// A failure in the lookup, the registration or the level read ends here. No logger is
			// returned.
			LogException ex = new LogException();
			ex.init(e, LogRuntimeException.getLogMessage(1)); // Log Runtime API Error
			throw ex;
		}
		return tLogger;
	}
	
	public static LogAuditLogger getCogLogger(String loggerName)	throws LogException
	{
		// Plain audit category. The other getCog*Logger methods differ only in the prefix.
		return getALogger("Audit.", loggerName);
	}

	/**
	 * Retrieve a logger (used at runtime) for the specified component.
	 *
	 *@param loggerName <code>String</code> identifier for the component
	 *@return the <code>Logger</code> for the component 
	 *@throws LogException if an expcetion occurs
	 */
	public static LogAuditLogger getCogUsageLogger(String loggerName)
		throws LogException
	{
		return getALogger("Audit.RTUsage.", loggerName);
	}

	/**
	 * Retrieve a logger (used for admin auditing) for the specified component.
	 *
	 *@param loggerName <code>String</code> identifier for the component
	 *@return the <code>Logger</code> for the component 
	 *@throws LogException if an expcetion occurs
	 */
	public static LogAuditLogger getCogAdminLogger(String loggerName)
		throws LogException
	{
		return getALogger("Audit.Admin.", loggerName);
	}

	/**
	 * Retrieve a logger (used for otherwise unspecified auditing) for the specified component.
	 *
	 *@param loggerName <code>String</code> identifier for the component
	 *@return the <code>Logger</code> for the component 
	 *@throws LogException if an expcetion occurs
	 */
	public static LogAuditLogger getCogOtherLogger(String loggerName)
		throws LogException
	{
		return getALogger("Audit.Other.", loggerName);
	}

	/**
	 * Check whether the logger is enabled for this event.
	 *
	 *@param eventType <code>int</code>
	 *@return <code>true</code> if enabled, <code>false</code> otherwise
	 *
	 */
	@Override
	public boolean isEnabled(int eventType)
	{		
		return super.isEnabled(eventType);
	}
	
	/**
	 * Log a default type of usage message.
	 * 
	 * @param message LogAuditMessage - the audit message to log
	 * @throws LogRuntimeException - if the message level is below 20000
	 */
	
	public void log(LogAuditMessage message) throws LogRuntimeException
	{
		// Plain audit messages need level 20000 or more. A lower level is rejected with error 2
		// and not logged. A message whose level was defaulted to 10000 by setThirdPartyLogData or
		// setFunctionLogData is rejected here.
		if ( message.getLevel() < 20000){
			throw new LogRuntimeException(2);
		}
		super.log(message);
	}

	/**
	 * Log an access-type error or warning message.
	 * 
	 * @param message LogAuditAccessMessage - the audit message to log
	 * @throws LogRuntimeException - if the message level is above 30000
	 */

	public void log(LogAuditAccessMessage message) throws LogRuntimeException
	{
		// Access messages need level 30000 or less. A higher level is rejected with error 2.
		if ( message.getLevel() > 30000){
			throw new LogRuntimeException(2);
		}
		super.log(message);
	}
	
	/**
	 * Update method from Observer; keeps track of currently enabled log levels
	 * @param o Observable
	 * @param arg Object, not used
	 */
	@Override
	public void update(Observable o, Object arg)
	{
		// The argument is ignored. The flags are recomputed from the logger's level at the time of
		// the call.
		setEnabledProperties(getLevel());
	}
	
	private void setEnabledProperties(Level someLevel)
	{
		// Each level turns on its own category and every coarser one: FATAL turns on service only,
		// DEBUG turns on all five. Any level not listed here leaves the flags as they were.
		if (someLevel == Level.FATAL)
		{
			enabled_Service = true;
			enabled_UserSession = false;
			enabled_UserAction = false;
			enabled_BusRequest = false;
			enabled_Detail = false;
		}
		else if (someLevel == Level.ERROR)
		{
			enabled_Service = true;
			enabled_UserSession = true;
			enabled_UserAction = false;
			enabled_BusRequest = false;
			enabled_Detail = false;
		}
		else if (someLevel == Level.WARN)
		{
			enabled_Service = true;
			enabled_UserSession = true;
			enabled_UserAction = true;
			enabled_BusRequest = false;
			enabled_Detail = false;
		}
		else if (someLevel == Level.INFO)
		{
			enabled_Service = true;
			enabled_UserSession = true;
			enabled_UserAction = true;
			enabled_BusRequest = true;
			enabled_Detail = false;
		}
		else if (someLevel == Level.DEBUG)
		{
			enabled_Service = true;
			enabled_UserSession = true;
			enabled_UserAction = true;
			enabled_BusRequest = true;
			enabled_Detail = true;
		}
		
	}

	/**
	 * Write a log message to the CCL logging system (synchronously).
	 *
	 * @param lec The <code>LogExecutionContext</code> (context) of this log message
	 * @param eventType The <code>int</code> type of log message
	 * @param status The <code>java.lang.String</code> status of log message
	 * @param errMsg The <code>java.lang.String[]</code> of error messages
	 * @param operation The <code>java.lang.String</code> operation of log message
	 * @param objType The <code>java.lang.String</code> value of the obj type
	 * @param objCMPath The <code>java.lang.String</code> path of the class mod object
	 * @param messageData The <code>LogNameValueCollection</code> of name-value pairs 
	 * 
	 * @exception LogRuntimeException if the logger is not enabled for the event type
	 */
    public void log (LogExecutionContext lec, 
                     int eventType, 
                     String status, 
                     String[] errMsg, 
                     String operation, 
                     String objType, 
                     String objCMPath, 
                     LogNameValueCollection messageData) throws LogRuntimeException
    {
    		// Unlike the 3rd party and bus request loggers, a disabled event type throws
    		// LogRuntimeException(2) instead of dropping the message.
    		if (super.isEnabled(eventType) == true)
    		{
    			// Create the access message (LogMessage) 
		
    			LogAuditAccessMessage am = new LogAuditAccessMessage(lec);
				// buildParameters returns null if an element of messageData cannot be read. A null
				// messageData throws there before anything is logged.
				am.setLogData(LogAuditMessage.buildParameters(messageData));
    			am.setLevel(eventType);
    			am.setOperation(operation);
    			am.setObjectPath(objCMPath);
    			am.setObjectType(objType);
    			am.setErrorMessage(errMsg);
    			am.setStatus(status);
    			// log it
    			super.log(am);
    		}
    		else
    		{
		    	throw new LogRuntimeException(2);
		}
    }


    /**
     * Write a log message to the CCL logging system (synchronously).
     *
     * @param lec The <code>LogExecutionContext</code> (context) of this log message
     * @param eventType The <code>int</code> type of log message
     * @param status The <code>java.lang.String</code> status of log message
     * @param errMsg The <code>java.lang.String[]</code> of error messages
     * @param operation The <code>java.lang.String</code> operation of log message
     * @param objType The <code>java.lang.String</code> value of the obj type
     * @param objCMPath The <code>java.lang.String</code> path of the class mod object
     * @param logData The <code>java.lang.String</code> CDATA of message to be logged
     * 
     * @exception LogRuntimeException if the logger is not enabled for the event type
     */
    public void log (LogExecutionContext lec, 
                     int eventType, 
                     String status, 
                     String[] errMsg, 
                     String operation, 
                     String objType, 
                     String objCMPath,
                     String logData) throws LogRuntimeException
    {
    		if (super.isEnabled(eventType) == true)
    		{
    			// Create the access message (LogMessage) 
		
    			LogAuditAccessMessage am = new LogAuditAccessMessage(lec);
    			// This overload stores the raw string as trace data instead of a parameters block.
    			am.setTraceLogData(logData);
    			am.setLevel(eventType);
    			am.setOperation(operation);
    			am.setObjectPath(objCMPath);
    			am.setObjectType(objType);
    			am.setErrorMessage(errMsg);
    			am.setStatus(status);
    			// log it
    			super.log(am);
    		}
    		else
    		{
		    	throw new LogRuntimeException(2);
		}
    }


	/**
	 * Write a log message to the audit logging system (synchronously).
	 *
	 * @param lec The <code>LogExecutionContext</code> (context) of this log message
	 * @param operation The <code>java.lang.String</code> operation of log message
	 * @param funcName The <code>java.lang.String</code> name of the function which was called
	 * @param funcRetType The <code>java.lang.String</code> serialized return value of the function
	 * @param messageData The <code>LogNameValueCollection</code> of function parameters
	 * 
	 * @exception LogRuntimeException if the logger is not enabled for level 10000
	 */
    public void log (	LogExecutionContext lec, 
					String operation, 
					String funcName,
					String funcRetType,
					LogNameValueCollection messageData) throws LogRuntimeException
    {
    		// Function-call audits always use level 10000, whatever level other overloads use.
    		if (super.isEnabled(10000) == true)
    		{
    			// Create the message 			
    			LogAuditMessage am = new LogAuditMessage(lec);
    			am.setFunctionLogData(funcName,funcRetType,messageData);
    			// setFunctionLogData only fills in an unset level, so setting it explicitly keeps
    			// it at 10000 either way.
    			am.setLevel(10000);
    			am.setOperation(operation);
    			// log it
    			super.log(am);
    		}
    		else
    		{
		    	throw new LogRuntimeException(2);
		}
    }
    
    /**
     * Write a log message to the CCL logging system (synchronously).
	 *
	 * @param lec The <code>LogExecutionContext</code> (context) of this log message
     * @param eventType The <code>int</code> type of log message
     * @param operation The <code>java.lang.String</code> operation of log message
     * @param logData The <code>java.lang.String</code> CDATA of message to be logged
     * 
     * @exception LogRuntimeException if the logger is not enabled for the event type
     */
    public void log (LogExecutionContext lec, 
                     int eventType, 
                     String operation, 
                     String logData) throws LogRuntimeException
    {
    		// eventType is used both for the enabled check and as the message level.
    		if (super.isEnabled(eventType) == true)
    		{
    			// Create the message 
		
    			LogAuditMessage am = new LogAuditMessage(lec);
    			am.setLogData(logData);
    			am.setLevel(eventType);
    			am.setOperation(operation);
    			// log it
    			super.log(am);
    		}
    		else
    		{
		    	throw new LogRuntimeException(2);
		}
    }

}
