package com.norbevia.logging;

/**
 * Raised when a message cannot be logged. Codes: 1 = API error, 2 = level not allowed.
 */
public class LogRuntimeException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public LogRuntimeException(int code) {
		super(getLogMessage(code));
	}

	public static String getLogMessage(int code) {
		switch (code) {
		case 1:
			return "Log Runtime API Error";
		case 2:
			return "Log level not allowed";
		default:
			return "Log error " + code;
		}
	}
}
