package com.platform.symphony.soam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import com.platform.symphony.soam.Services.AllTypes;
import com.platform.symphony.soam.Services.CalcMessage;

public class SessionTest extends InitializedApi {

	private Connection m_connection;

	@Before
	public void connect() throws SoamException {
		System.setProperty("soam.service", Services.Calc.class.getName());
		m_connection = SoamFactory.connect(null);
	}

	/** The outputs of the next n tasks of the session, as the service computed them. */
	private static List<Object> outputs(Session session, int n) throws SoamException {
		EnumItems items = session.fetchTaskOutput(n);
		List<Object> outputs = new ArrayList<Object>();
		for (TaskOutputHandle output = items.getNext(); output != null; output = items.getNext()) {
			outputs.add(output.getTaskOutput());
		}
		return outputs;
	}

	@Test
	public void everyCreateSessionGetsItsOwnSessionAndService() throws SoamException {
		SessionCreationAttributes attributes = new SessionCreationAttributes();
		attributes.setServiceName(Services.Calc.class.getName());
		System.setProperty("soam.service", "");
		Session[] sessions = { m_connection.createSession(attributes) };
		System.setProperty("soam.service", Services.Calc.class.getName());
		sessions = new Session[] { sessions[0], m_connection.createSession(), m_connection.createSession("n"),
			m_connection.createSession("n", "t"), m_connection.createSession("n", "t", 5L),
			m_connection.createSession("n", "t", 5L, null),
			m_connection.createSession("n", "t", 5L, null, new CalcMessage(1, "a")),
			m_connection.createSession("n", "t", 5L, null, "common") };
		Set<String> ids = new HashSet<String>();
		for (Session session : sessions) {
			ids.add(session.getId());
			session.sendTaskInput("x");
			assertEquals("echo:x", outputs(session, 1).get(0));
		}
		assertEquals(sessions.length, ids.size());
	}

	@Test
	public void aSessionWithoutAWorkingServiceIsRefused() throws SoamException {
		String[][] cases = { { "", "soam.service" }, { "com.example.NoSuchService", "could not be loaded" },
			{ Services.NotAService.class.getName(), "does not extend ServiceContainer" } };
		for (String[] serviceAndError : cases) {
			System.setProperty("soam.service", serviceAndError[0]);
			assertCreateRefused(serviceAndError);
		}
		System.setProperty("soam.service", Services.Calc.class.getName());
		m_connection.close();
		assertCreateRefused("closed");
	}

	private void assertCreateRefused(String... errors) {
		try {
			m_connection.createSession();
			fail("created a session: " + errors[errors.length - 1]);
		} catch (SoamException expected) {
			for (String error : errors) {
				assertTrue(expected.getMessage(), expected.getMessage().contains(error));
			}
		}
	}

	@Test
	public void tasksRunOnTheServiceAndOutputsComeBackInOrder() throws SoamException {
		Session session = m_connection.createSession();
		TaskSubmissionAttributes attributes = new TaskSubmissionAttributes();
		attributes.setTaskInput(new CalcMessage(21, "one"));
		attributes.setTaskTag("tag");
		attributes.setResourcePreference(new ResourcePreference("MAX[mem]"));
		TaskInputHandle[] inputs = { session.sendTaskInput(attributes),
			session.sendTaskInput(new CalcMessage(5, "two"), true), session.sendTaskInput("three", false) };
		for (int i = 0; i < inputs.length; i++) {
			assertEquals(String.valueOf(i + 1), inputs[i].getId());
			assertEquals(TaskInputHandle.SUBMIT_COMPLETED, inputs[i].getSubmissionState());
			assertEquals(TaskInputHandle.SUBMIT_COMPLETED, inputs[i].waitForSubmissionComplete());
			assertEquals(TaskInputHandle.SUBMIT_COMPLETED, inputs[i].waitForSubmissionComplete(10));
			assertEquals(TaskInputHandle.SUBMIT_COMPLETED, inputs[i].waitForSubmissionComplete(-1, true));
			assertNull(inputs[i].getException());
		}
		EnumItems items = session.fetchTaskOutput(3);
		assertEquals(3, items.getCount());
		CalcMessage first = new CalcMessage();
		CalcMessage second = new CalcMessage();
		TaskOutputHandle output = items.getNext();
		assertEquals("1", output.getId());
		assertTrue(output.isSuccessful());
		output.populateTaskOutput(first);
		items.getNext().populateTaskOutput(second);
		assertEquals("echo:three", items.getNext().getTaskOutput());
		assertNull(items.getNext());
		assertEquals(42, first.m_number);
		assertEquals("ONE", first.m_text);
		assertEquals(10, second.m_number);
		assertEquals("TWO", second.m_text);
		// Each output is fetched once.
		assertEquals(0, session.fetchTaskOutput(3, 0).getCount());
	}

	@Test
	public void aServiceThatThrowsFailsThatTaskOnly() throws SoamException {
		Session session = m_connection.createSession();
		session.sendTaskInput("fail");
		session.sendTaskInput("fine");
		EnumItems items = session.fetchTaskOutput(2);
		TaskOutputHandle failed = items.getNext();
		assertFalse(failed.isSuccessful());
		SoamException failure = failed.getException();
		assertEquals("asked to fail", failure.getMessage());
		assertEquals("FailureException", failure.getErrorType());
		try {
			failed.getTaskOutput();
			fail("a failed task gave an output");
		} catch (SoamException expected) {
			assertEquals("asked to fail", expected.getMessage());
		}
		TaskOutputHandle fine = items.getNext();
		assertTrue(fine.isSuccessful());
		assertNull(fine.getException());
		assertEquals("echo:fine", fine.getTaskOutput());
	}

	@Test
	public void theTaskContextTellsItsIdsAndDiscardsTheInput() throws SoamException {
		Session session = m_connection.createSession();
		session.sendTaskInput("ids");
		session.sendTaskInput("discard");
		assertEquals("[" + session.getId() + "/1, gone]", outputs(session, 2).toString());
	}

	@Test(timeout = 20000)
	public void aTimeoutReturnsWhatIsReadyAndItemsCanBeWalkedAgain() throws SoamException {
		Session session = m_connection.createSession();
		session.sendTaskInput("a");
		session.sendTaskInput("b");
		long start = System.currentTimeMillis();
		EnumItems items = session.fetchTaskOutput(3, 200);
		assertTrue(System.currentTimeMillis() - start >= 150);
		assertEquals(2, items.getCount());
		items.skip(1);
		assertEquals("2", items.getNext().getId());
		assertNull(items.getNext());
		items.reset();
		assertEquals("1", items.getNext().getId());
		items.skip(5);
		assertNull(items.getNext());
	}

	@Test(timeout = 20000)
	public void aTaskIdFilterFetchesItsTasksOnly() throws SoamException {
		Session session = m_connection.createSession();
		for (String input : new String[] { "a", "b", "c" }) {
			session.sendTaskInput(input);
		}
		TaskIdFilter filter = new TaskIdFilter();
		assertTrue(filter.addId("3"));
		assertTrue(filter.addId("1"));
		assertFalse(filter.addId("1"));
		assertTrue(filter.addId("7"));
		assertTrue(filter.removeId("7"));
		assertFalse(filter.removeId("7"));
		assertFalse(filter.isSatisfied());
		EnumItems items = session.fetchTaskOutput(filter);
		assertEquals(2, items.getCount());
		assertEquals("echo:a", items.getNext().getTaskOutput());
		assertEquals("echo:c", items.getNext().getTaskOutput());
		assertTrue(filter.isSatisfied());
		assertEquals("echo:b", outputs(session, 1).get(0));

		filter.reset();
		filter.addId("9");
		assertEquals(0, session.fetchTaskOutput(filter, 50).getCount());
		assertFalse(filter.isSatisfied());
		filter.enableValidation(true);
		try {
			session.fetchTaskOutput(filter);
			fail("fetched an ID that no task has");
		} catch (SoamException expected) {
			assertTrue(expected.getMessage().contains("9"));
		}
		try {
			session.fetchTaskOutput((TaskOutputFilter) null, 0);
			fail("fetched with a null filter");
		} catch (SoamException expected) {
			assertTrue(expected.getMessage().contains("null"));
		}
	}

	@Test
	public void everyStreamTypeRoundTrips() throws SoamException {
		AllTypes sent = new AllTypes();
		sent.m_short = -12;
		sent.m_int = 123456789;
		sent.m_long = Long.MIN_VALUE + 7;
		sent.m_float = 1.5f;
		sent.m_double = -2.25e300;
		sent.m_boolean = true;
		sent.m_char = '\u00e9';
		sent.m_string = "gr\u00fc\u00dfe \uD83D\uDE00 nul\u0000end";
		sent.m_bytes = new byte[] { 9, 1, 2, -3, 9 };
		sent.m_trim = 1;
		Session session = m_connection.createSession();
		session.sendTaskInput(sent);
		AllTypes received = new AllTypes();
		session.fetchTaskOutput(1).getNext().populateTaskOutput(received);
		assertEquals(sent.m_short, received.m_short);
		assertEquals(sent.m_int, received.m_int);
		assertEquals(sent.m_long, received.m_long);
		assertEquals(sent.m_float, received.m_float, 0f);
		assertEquals(sent.m_double, received.m_double, 0d);
		assertEquals(sent.m_boolean, received.m_boolean);
		assertEquals(sent.m_char, received.m_char);
		assertEquals(sent.m_string, received.m_string);
		assertArrayEquals(new byte[] { 1, 2, -3 }, received.m_bytes);
	}

	@Test
	public void readingAnotherTypeOrPastTheEndThrows() throws SoamException {
		Session session = m_connection.createSession();
		session.sendTaskInput(new CalcMessage(1, "x"));
		session.sendTaskInput("serializable");
		EnumItems items = session.fetchTaskOutput(2);
		TaskOutputHandle calc = items.getNext();
		assertStreamError(calc, new AllTypes(), "not a short");
		assertStreamError(calc, new CalcMessage() {
			public void onDeserialize(InputStream stream) throws SoamException {
				super.onDeserialize(stream);
				stream.readInt();
			}
		}, "past the end");
		assertStreamError(items.getNext(), new CalcMessage(), "Serializable");
	}

	private static void assertStreamError(TaskOutputHandle output, Message message, String error) {
		try {
			output.populateTaskOutput(message);
			fail("read " + error);
		} catch (SoamException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains(error));
		}
	}

	@Test
	public void closedSessionsCanNotBeOpenedOrSentTo() throws SoamException {
		Session session = m_connection.createSession();
		Session opened = m_connection.openSession(session.getId());
		Session openedWithFlags = m_connection.openSession(session.getId(), 5L);
		assertEquals(session.getId(), opened.getId());
		assertEquals(session.getId(), openedWithFlags.getId());
		opened.sendTaskInput("via the opened session");
		assertEquals("echo:via the opened session", outputs(session, 1).get(0));
		// Any Session object of it closes the session, once.
		openedWithFlags.close();
		session.close(2L);
		try {
			opened.sendTaskInput("late");
			fail("sent to a closed session");
		} catch (SoamException expected) {
			assertTrue(expected.getMessage().contains("closed"));
		}
		for (String id : new String[] { session.getId(), "12345" }) {
			try {
				m_connection.openSession(id, 5L, null);
				fail("opened session " + id);
			} catch (SoamException expected) {
				assertTrue(expected.getMessage().contains(id));
			}
		}
	}

	@Test
	public void closingTheConnectionClosesItsSessions() throws SoamException {
		SessionOpenAttributes attributes = new SessionOpenAttributes();
		Session session = m_connection.createSession();
		attributes.setSessionId(session.getId());
		m_connection.close();
		try {
			session.sendTaskInput("late");
			fail("sent to a session of a closed connection");
		} catch (SoamException expected) {
			assertTrue(expected.getMessage().contains("closed"));
		}
		try {
			SoamFactory.connect(null).openSession(attributes);
			fail("opened a session of a closed connection");
		} catch (SoamException expected) {
			assertTrue(expected.getMessage().contains(session.getId()));
		}
	}
}
