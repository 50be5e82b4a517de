/*
 * Stand-in for the maker's request dispatcher (not served): the base of a handler that the host
 * configures, calls once per request and disposes. The host keeps the configuration; a handler
 * reads what it needs in its own overrides.
 */
package com.norbevia.pogo.pdk;

public abstract class BasicHandler
{
	protected BasicHandler(String name) {
	}

	public void configure(Configuration configuration) {
	}

	public void reconfigure(Configuration configuration) {
	}

	public void dispose() {
	}

	public abstract void invokeImpl(MessageContext msgContext) throws PogoException;
}
