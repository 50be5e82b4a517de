/*
 * Stand-in for the maker's BI platform messages (not served): a key with its arguments, formatted
 * from the key's resource bundle in the asked locale. A key with an error code gets the code in
 * front of its text.
 */
package com.ibm.bi.platform.commons.messages;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Message
{
	private final IMessageKey key;
	private final Object[] args;

	public Message(IMessageKey key, Object... args) {
		this.key = key;
		this.args = args;
	}

	public IMessageKey getKey() {
		return key;
	}

	public String getLocalizedMessage(Locale locale) {
		String text;
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(key.getBundleFileName(), locale,
					Message.class.getClassLoader());
			text = new MessageFormat(bundle.getString(key.getName()), locale).format(args);
		} catch (MissingResourceException e) {
			text = key.getName();
		}
		String code = key.getErrorCode();
		return code == null || code.isEmpty() ? text : code + " " + text;
	}
}
