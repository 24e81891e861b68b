package com.platform.symphony.soam;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Runs in a JVM of its own (surefire does not reuse forks): SoamFactory starts uninitialized. */
public class LifecycleTest {

	@Test(timeout = 20000)
	public void connectingNeedsAnInitializedApi() throws Exception {
		// Checked first: this holds only while nothing in this JVM has initialized the API yet.
		assertConnectRefused();
		SoamFactory.initialize();
		Connection connection = SoamFactory.connect(null);
		assertTrue(connection.getId().length() > 0);
		connection.close();
		// Shutting the callback pools down wakes their workers, which exit.
		SoamFactory.uninitialize();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Other threads pass; a callback worker that is still listed must have exited.
			assertTrue(!(thread instanceof SoamCallbackWorkerThread) || !thread.isAlive());
		}
		assertConnectRefused();
	}

	private static void assertConnectRefused() {
		try {
			SoamFactory.connect(null);
			fail("connected without an initialized API");
		} catch (SoamException expected) {
			assertTrue(expected.getMessage().contains("initialize"));
		}
	}
}
