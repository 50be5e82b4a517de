package com.norbevia.logging;

import java.util.ArrayList;

/**
 * Name-value pairs logged as the parameters of a message.
 */
public class LogNameValueCollection extends ArrayList<LogNameValueElem>
{
	private static final long serialVersionUID = 1L;
}
