package com.norbevia.logging;

import com.norbevia.indications.LogAuditIndication;
import com.norbevia.indications.LogTypedLoggerLegacy;

import org.apache.logging.log4j.Logger;

/**
 * Typed logger for 3rd party audit logging (such as native query logging).
 * 
 * The API is kept simple and hides the enabled check from client code.
 */
public class Log3rdPartyLogger extends LogTypedLoggerLegacy implements LogConstants
{
 /**
	 * Log3rdPartyLogger 
	 * constructor is protected because it should only be 
	 * constructed by static method getCogLogger().
	 *
	 */
	protected Log3rdPartyLogger(String name, Logger l4j2Logger, Class<?> clazz)
	{
		super(name, l4j2Logger, (Class) clazz);
	}


	/**
	 * Retrieve a logger for the specified component.
	 *<br/>
	 *@param compName <code>String</code> identifier for the component
	 *@return the <code>Logger</code> for the component 	
	 *@throws LogException if an exception occurs
	*/
	public static Log3rdPartyLogger getCogLogger(String compName) throws LogException
	{
		try
		{
			// The logger name is "Audit.RTUsage." + compName + ".3rdparty", so compName "X" gives
			// "Audit.RTUsage.X.3rdparty". Messages are of type LogAuditIndication.
			return (Log3rdPartyLogger)getInstance("Audit.RTUsage." + compName + ".3rdparty", LogAuditIndication.class, Log3rdPartyLogger::new);
		}
		catch (Exception e)
		{

			// Any failure from the lookup reaches the caller as a LogException carrying the
			// runtime API error text.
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
		return super.isEnabled(10000);
	}

	/**
	 * This method facilitates access to the superclass log() method for clients which build
	 * <code>LogAuditMessage</code> themselves.
	 *
	 */
	public void log(LogAuditMessage lkm)
	{
		super.log(lkm);
	}
	
	/**
	 * Construct then log a message 
	 *
	 */

	public void log(LogExecutionContext context, String logData)
	{
		// Level 10000 matches the level setThirdPartyLogData gives an unset message. When it is
		// disabled, the call returns silently without building a message.
		if (super.isEnabled(10000))
		{
			LogAuditMessage am = new LogAuditMessage(context);
			am.setThirdPartyLogData(logData);
			super.log(am);
		}
	}
	
}
