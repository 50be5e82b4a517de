/*
 * Stand-in for the dispatcher's request monitoring (not served): monitoring is off.
 */
package com.norbevia.pogo.zipi;

public class ZipiFactory
{
	public static ZipiTimer getCurrentTimer() {
		return ZipiTimer.NULL;
	}
}
