/*
 * Stand-in for the maker's BI platform messages (not served): an exception carrying a Message.
 */
package com.ibm.bi.platform.commons.messages;

import java.util.Locale;

public class CommonsException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final Message msg;

	public CommonsException(Message message) {
		super(message.getLocalizedMessage(Locale.getDefault()));
		this.msg = message;
	}

	public CommonsException(Throwable cause, Message message) {
		super(message.getLocalizedMessage(Locale.getDefault()), cause);
		this.msg = message;
	}

	public String getErrorCode() {
		return msg.getKey().getErrorCode();
	}

	public String getLocalizedMessage(Locale locale) {
		return msg.getLocalizedMessage(locale);
	}
}
