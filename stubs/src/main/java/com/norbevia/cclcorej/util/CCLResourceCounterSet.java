/*
 * Stand-in for the maker's resource counters (not served): counts the wall-clock and CPU time of
 * the current thread while enabled.
 */
package com.norbevia.cclcorej.util;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

public class CCLResourceCounterSet
{
	private static final ThreadMXBean THREADS = ManagementFactory.getThreadMXBean();

	private long startNanos;
	private long startCpuNanos;
	private long elapsedNanos;
	private long cpuNanos;
	private boolean enabled;

	public synchronized void enableResourceCounter() {
		startNanos = System.nanoTime();
		startCpuNanos = THREADS.getCurrentThreadCpuTime();
		enabled = true;
	}

	public synchronized void disableResourceCounter() {
		if (enabled) {
			elapsedNanos += System.nanoTime() - startNanos;
			cpuNanos += THREADS.getCurrentThreadCpuTime() - startCpuNanos;
			enabled = false;
		}
	}

	@Override
	public synchronized String toString() {
		return "counting=" + enabled + " elapsedMs=" + elapsedNanos / 1000000 + " cpuMs=" + cpuNanos / 1000000;
	}
}
