package com.norbevia.logging;

/**
 * Raised when a logger cannot be created; carries the cause and the runtime API error text.
 */
public class LogException extends Exception
{
	private static final long serialVersionUID = 1L;

	private String m_message;

	public LogException() {
		super();
	}

	public void init(Exception cause, String message) {
		m_message = message;
		initCause(cause);
	}

	@Override
	public String getMessage() {
		return m_message;
	}
}
