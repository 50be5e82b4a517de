package com.norbevia.logging;

import com.norbevia.cclcorej.util.CCLResourceCounterSet;
import com.norbevia.indications.LogPerfIndication;
import com.norbevia.indications.LogTypedLoggerLegacy;

import org.apache.logging.log4j.Logger;

/**
 * Logging component for performance metrics.
 * 
 * The measured interval is specified as a sequence of calls to logStart() and logStop() methods, which
 * enable and disable the resource counters of the message.
 * @see LogPerfMessage
 */

public class LogPerfLogger extends LogTypedLoggerLegacy implements LogConstants
{

	/**
	 * LogPerfLogger 
	 * constructor is protected because it should only be 
	 * constructed by static method getCogLogger().
	 *
	 */
	protected LogPerfLogger(String name, Logger l4j2Logger, Class<?> clazz)
	{
		super(name, l4j2Logger, (Class) clazz);
	}


	/**
	 * Retrieve a logger for the specified component.
	 *<br/>
	 *@param compName <code>String</code> identifier for the component
	 *@return the <code>Logger</code> for the component
	 *@throws LogException if an expcetion occurs
	*/
	public static LogPerfLogger getCogLogger(String compName) throws LogException {
		try {
			// The name is "Perf." + compName. Messages are LogPerfIndication instances.
			return (LogPerfLogger)getInstance("Perf." + compName, LogPerfIndication.class, LogPerfLogger::new);
		}
		catch (Exception e) {
			LogException ex = new LogException();
			ex.init(e, LogRuntimeException.getLogMessage(1)); // Log Runtime API Error
			throw ex;
		}
	}


	/**
	 * This method facilitates access to the superclass log() method.
	 *
	 */
	public void log(LogPerfIndication indic) {
		super.log(indic);
	}


	/**
	 * Enable the resource counters of the message, then log it.
	 */
	public synchronized void logStart(LogPerfMessage logPerfMsg) {
		// A null message or a null counter set skips the counter step. The message, even null, is
		// still passed to super.log.
		if (logPerfMsg != null) {
			CCLResourceCounterSet rcs = logPerfMsg.getCCLRCS();
			if (rcs != null) {
				// Counters are enabled before the start record is logged. Synchronization keeps
				// this pair atomic against other start and stop calls on this logger.
				rcs.enableResourceCounter();
			}
		}
		super.log(logPerfMsg);
	}


	/**
	 * Disable the resource counters of the message, then log it.
	 */
	public synchronized void logStop(LogPerfMessage logPerfMsg) {
		if (logPerfMsg != null) {
			CCLResourceCounterSet rcs = logPerfMsg.getCCLRCS();
			if (rcs != null) {
				// Counters are disabled before the stop record is logged. This mirrors the order
				// in logStart.
				rcs.disableResourceCounter();
			}
		}
		super.log(logPerfMsg);
	}	

}
