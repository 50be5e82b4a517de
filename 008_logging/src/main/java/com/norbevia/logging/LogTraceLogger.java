package com.norbevia.logging;

import com.norbevia.indications.LogTraceIndication;
import com.norbevia.indications.LogTypedLoggerLegacy;

import org.apache.logging.log4j.Logger;

/**
 * Java typed logging component for trace logging.
 *
 * Methods defined here accept a <code>LogTraceIndication</code> argument so clients can use any of 
 * its constructors.
 */

public class LogTraceLogger extends LogTypedLoggerLegacy implements LogConstants
{

	/**
	 * LogTraceLogger 
	 * constructor is protected because it should only be 
	 * constructed by static method getCogLogger().
	 *
	 */
	protected LogTraceLogger(String name, Logger l4j2Logger, Class<?> clazz)
	{
		super(name, l4j2Logger, (Class) clazz);
	}


	/**
	 * Retrieve a logger for the specified component.
	 *<br/>
	 *@param compName <code>String</code> identifier for the component
	 *@return the <code>Logger</code> for the component
	 *@throws LogException if an exception occurs
	 *
	 */
	
	public static LogTraceLogger getCogLogger(String compName) throws LogException
	{
		try
		{
			// The name is "Trace." + compName. Messages are LogTraceIndication instances.
			return (LogTraceLogger)getInstance("Trace." + compName, LogTraceIndication.class, LogTraceLogger::new);
		}
		catch (Exception e)
		{
			LogException ex = new LogException();
			ex.init(e, LogRuntimeException.getLogMessage(1));	// Log Runtime API Error 
			throw ex;
		}
	}

	

	/**
	 * This method facilitates access to the superclass log() method.
	 *
	 */
	
	public void log(LogTraceIndication indication)
	{
		// No enabled check is made here. Filtering is left to the superclass log().
		super.log(indication);
	}	

}
