package com.norbevia.logging;

/**
 * One name-value pair of a LogNameValueCollection.
 */
public class LogNameValueElem
{
	public String m_name;
	public String m_value;

	public LogNameValueElem(String name, String value) {
		m_name = name;
		m_value = value;
	}
}
