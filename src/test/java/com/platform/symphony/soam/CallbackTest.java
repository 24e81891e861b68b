/*
 * Tests that a SessionCallback, given when a session is created or opened, receives task outputs
 * instead of the client fetching them. Before any test, the soam.service property is set so
 * sessions are served by Services.Calc. That service is expected to answer "echo:" plus the input,
 * or to fail with "asked to fail" for the input "fail". A Collector records each output and the
 * thread it came on, and a latch lets the test wait for the expected count.
 */
package com.platform.symphony.soam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class CallbackTest extends InitializedApi {

	@BeforeClass
	public static void useCalc() {
		System.setProperty("soam.service", Services.Calc.class.getName());
	}

	/** Keeps what each output it is handed says, and the thread that handed it. */
	private static class Collector implements SessionCallback {
		final List<String> m_outputs = new ArrayList<String>();
		final List<Thread> m_threads = new ArrayList<Thread>();
		/**
		 * Starts at the number of outputs expected, so await returns true only after onResponse
		 * has run that many times.
		 */
		final CountDownLatch m_done;

		Collector(int expected) {
			m_done = new CountDownLatch(expected);
		}

		/**
		 * Synchronized because outputs arrive on pool threads, and the tests read both lists
		 * inside synchronized (collector) for the same reason.
		 */
		public synchronized void onResponse(TaskOutputHandle output) throws SoamException {
			m_outputs.add(output.getId() + " " + (output.isSuccessful() ? output.getTaskOutput()
				: output.getException().getMessage()));
			m_threads.add(Thread.currentThread());
			m_done.countDown();
		}
	}

	@Test(timeout = 20000)
	public void aSessionCallbackReceivesEveryOutputOnThePoolThread() throws Exception {
		Collector collector = new Collector(3);
		Session session = SoamFactory.connect(null).createSession("n", "t", 5L, collector);
		session.sendTaskInput("a");
		session.sendTaskInput("fail");
		session.sendTaskInput("c");
		assertTrue(collector.m_done.await(10, TimeUnit.SECONDS));
		synchronized (collector) {
			// Task IDs are expected to run 1, 2, 3 in sending order, and a failed task is recorded
			// with its exception message instead of an output.
			assertEquals("[1 echo:a, 2 asked to fail, 3 echo:c]", collector.m_outputs.toString());
			for (Thread thread : collector.m_threads) {
				assertTrue(thread instanceof SoamCallbackWorkerThread);
			}
		}
		// Outputs handed to the callback are not fetched.
		assertEquals(0, session.fetchTaskOutput(3, 0).getCount());
		session.close();
	}

	@Test(timeout = 20000)
	public void aCallbackGivenWhenOpeningTakesTheLaterOutputs() throws Exception {
		Connection connection = SoamFactory.connect(null);
		Session session = connection.createSession();
		session.sendTaskInput("fetched");
		Collector collector = new Collector(1);
		// Opens the same session with a callback, so the output of the earlier task 1 stays
		// fetchable while task 2 goes to the callback.
		Session opened = connection.openSession(session.getId(), 5L, collector);
		opened.sendTaskInput("called back");
		assertTrue(collector.m_done.await(10, TimeUnit.SECONDS));
		// Asks for up to two outputs with a zero timeout, but only one is there because the other
		// was handed to the callback.
		EnumItems items = session.fetchTaskOutput(2, 0);
		assertEquals(1, items.getCount());
		assertEquals("echo:fetched", items.getNext().getTaskOutput());
		synchronized (collector) {
			assertEquals("[2 echo:called back]", collector.m_outputs.toString());
		}
		connection.close();
		// Checks that no callback ran on the test's own thread.
		assertFalse(collector.m_threads.contains(Thread.currentThread()));
	}
}
