/*
 * Stand-in for the dispatcher's request monitoring timers (not served): monitoring is off, so the
 * current timer is always NULL.
 */
package com.norbevia.pogo.zipi;

public class ZipiTimer
{
	public static final ZipiTimer NULL = new ZipiTimer();

	private String objectPath;

	public void setObjectPath(String objectPath) {
		this.objectPath = objectPath;
	}
}
