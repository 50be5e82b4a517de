/*
 * A Velocity LogSystem whose init and logVelocityMessage do nothing, so every Velocity log message
 * is discarded.
 */
package com.ibm.ba.vis.vgs.gallery.cm;

import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogSystem;

public class VelocityLogSystemStub implements LogSystem {

	@Override
	public void init(RuntimeServices rs) {
	}

	@Override
	public void logVelocityMessage(int level, String message) {
		// no logs wanted
	}

}
