/*
 * Logs a WebApplicationException at a level chosen from its HTTP status code, using the status
 * text when the exception has no message.
 */
package com.ibm.norbevia.rs.core.utils;

import com.ibm.norbevia.rs.core.WebApplicationException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

public class LogUtils {

	public static void logWebApplicationException(WebApplicationException wae,
			Log log) {
		int statusCode = wae.getStatus().getStatusCode();

		// Codes of 500 and above log as errors with trace; 400 and above as warnings, with trace
		// only when debug is on; lower codes at info, else debug with trace. With error logging
		// off, a 503 and debug on logs as a warning with trace.
		if (statusCode >= 500 && log.isErrorEnabled()) {
			log.error(getMessage(wae), wae);
		} else if (statusCode >= 400 && log.isDebugEnabled()) {
			log.warn(getMessage(wae), wae);
		} else if (statusCode >= 400 && log.isWarnEnabled()) {
			log.warn(getMessage(wae));
		} else if (log.isInfoEnabled()) {
			log.info(getMessage(wae));
		} else if (log.isDebugEnabled()) {
			log.debug(getMessage(wae), wae);
		}

	}

	/**
	 * StringUtils.isNotEmpty rejects both null and "", so either falls back to the status's
	 * toString().
	 */
	private static String getMessage(WebApplicationException wae) {
		String msg = wae.getMessage();
		if (StringUtils.isNotEmpty(msg)) {
			return msg;
		} else {
			return wae.getStatus().toString();
		}

	}
}
