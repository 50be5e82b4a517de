package com.ibm.ba.glass.exception;

import com.ibm.ba.glass.utils.GlassCommonMessageKeys;
import com.ibm.bi.platform.commons.messages.IMessageKey;

/**
 * Exception indicating that one or more Json files or json strings are incorrectly formatted.
 * 
 *
 */
public class JSONFormatException extends InvalidInputException {

	private static final long serialVersionUID = 1L;

	/**
	 * As a subclass of InvalidInputException, GlassExceptionMapper answers this with 400 and the
	 * error map.
	 */
	public JSONFormatException(IMessageKey.Param0 key, Throwable cause) {
		super(key, cause);
	}
	
	public JSONFormatException(IMessageKey.Param1 key, String arg1, Throwable cause) {
		super(key, arg1, cause);
	}
	
	/**
	 * Uses the generic internal-error key.
	 */
	public JSONFormatException(Throwable cause) {
		this(GlassCommonMessageKeys.INTERNAL_ERROR, cause);
	}
	
}
