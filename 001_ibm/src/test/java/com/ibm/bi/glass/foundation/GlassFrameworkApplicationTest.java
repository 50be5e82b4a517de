/*
 * Checks that contextInitialized returns within five seconds while bi.url points at a port nobody
 * listens on. The server socket only reserves a free port and is closed before the application
 * starts.
 */
package com.ibm.bi.glass.foundation;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class GlassFrameworkApplicationTest {

	@Test
	void startDoesNotWaitForAnUnreachableContentManager() throws Exception {
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("bi.url", "http://127.0.0.1:" + closed.getLocalPort());
		}
		GlassFrameworkApplication application = new GlassFrameworkApplication();
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> application.contextInitialized(null));
		application.contextDestroyed(null);
	}
}
