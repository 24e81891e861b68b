/*
 * Tests the SoamFactory.connect overloads and what they report as the connection's ID. Without a
 * security callback, the ID is the OS user name from the user.name property. With a callback, the
 * ID is the name the callback returns, and the callback is asked on a SoamCallbackWorkerThread. A
 * null or empty name is refused, and an exception from the callback is reported. The last test
 * checks that SoamException builds its text once.
 */
package com.platform.symphony.soam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ConnectTest extends InitializedApi {

	@Test
	public void connectWithoutCallbackRunsAsTheOsUser() throws SoamException {
		Connection plain = SoamFactory.connect(null);
		// The two-string overload must fall back to the OS user just like the plain one.
		Connection selective = SoamFactory.connect("consumer", "criteria");
		assertEquals(System.getProperty("user.name"), plain.getId());
		assertEquals(System.getProperty("user.name"), selective.getId());
		plain.close();
		selective.close();
	}

	@Test
	public void connectWithCallbackAsksOnTheSecurityPoolThread() throws SoamException {
		// A one-element array lets the anonymous callback record the thread it ran on, since a
		// captured local must be effectively final.
		final Thread[] asked = new Thread[1];
		ConnectionSecurityCallback callback = new ConnectionSecurityCallback() {
			public String getUserName() {
				asked[0] = Thread.currentThread();
				return "grid-user";
			}
		};
		assertEquals("grid-user", SoamFactory.connect(null, callback).getId());
		assertEquals("grid-user", SoamFactory.connect(null, "criteria", callback).getId());
		// Holds the thread of the later of the two connects, which must not be the caller's
		// thread.
		assertNotSame(Thread.currentThread(), asked[0]);
		assertTrue(asked[0] instanceof SoamCallbackWorkerThread);
	}

	@Test
	public void aCallbackWithoutANameIsRefused() {
		// Both null and the empty string are expected to be refused with a message containing "no
		// user name".
		for (final String name : new String[] { null, "" }) {
			try {
				SoamFactory.connect(null, new ConnectionSecurityCallback() {
					public String getUserName() {
						return name;
					}
				});
				fail("connected with the name " + name);
			} catch (SoamException expected) {
				assertTrue(expected.getMessage().contains("no user name"));
			}
		}
	}

	@Test
	public void aFailingCallbackIsReported() {
		try {
			SoamFactory.connect(null, new ConnectionSecurityCallback() {
				public String getUserName() throws SoamException {
					throw new SoamException("no credentials");
				}
			});
			fail("connected");
		} catch (SoamException expected) {
			assertTrue(expected.getMessage().contains("no credentials"));
		}
	}

	@Test
	public void exceptionTextIsBuiltOnce() {
		SoamException e = new SoamException("text");
		// assertSame requires the very same String instance from both calls, so the text is built
		// once and then reused.
		assertSame(e.toString(), e.toString());
		assertTrue(e.toString().startsWith(SoamException.class.getName() + ": text\n"));
	}
}
