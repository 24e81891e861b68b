/*
 * Tests what the Recorder service sees from the cluster side: each test creates a session on
 * Recorder through the connection made before it, then compares the events Recorder recorded, in
 * order, with expected strings. Services.s_events is shared with the service callbacks, so it is
 * cleared and read only under its own lock.
 */
package com.platform.symphony.soam;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.platform.symphony.soam.Services.CalcMessage;

public class ServiceSideTest extends InitializedApi {

	private static final String RECORDER = Services.Recorder.class.getName();

	private Connection m_connection;

	@Before
	public void connect() throws SoamException {
		// An empty property leaves the service to be chosen by the service name that
		// createRecorded sets.
		System.setProperty("soam.service", "");
		m_connection = SoamFactory.connect("consumer");
		synchronized (Services.s_events) {
			Services.s_events.clear();
		}
	}

	/**
	 * Copying under the lock gives the test a snapshot while service callbacks may still be adding
	 * events.
	 */
	private static List<String> events() {
		synchronized (Services.s_events) {
			return new ArrayList<String>(Services.s_events);
		}
	}

	private Session createRecorded(SessionCreationAttributes attributes) throws SoamException {
		attributes.setServiceName(RECORDER);
		attributes.setSessionType("application");
		return m_connection.createSession(attributes);
	}

	@Test
	public void theServiceSeesTheSessionFromCreationToClose() throws SoamException {
		SessionCreationAttributes attributes = new SessionCreationAttributes();
		attributes.setCommonData(new CalcMessage(7, "common"));
		attributes.setServiceToSlotRatio(new ServiceToSlotRatio(4, 2));
		Session session = createRecorded(attributes);
		// Only the first close reaches the service: the single expected leave carries code 3.
		session.close(3L);
		session.close(4L);
		List<String> events = events();
		// Drops the "dirs" event, whose paths depend on the machine, so the rest can be compared
		// as one string.
		events.remove(1);
		assertEquals("[create " + RECORDER + " application consumer 4:2 null, enter " + session.getId()
			+ " 7,common false, leave 3 0, destroy]", events.toString());
	}

	@Test
	public void updatesReplaceTheCommonDataOnlyWhenThereIsSome() throws SoamException {
		SessionCreationAttributes attributes = new SessionCreationAttributes();
		attributes.setCommonData("first");
		Session session = createRecorded(attributes);
		SessionUpdateAttributes update = new SessionUpdateAttributes();
		update.setCommonData(new CalcMessage(8, "second"));
		session.update(update);
		update = new SessionUpdateAttributes();
		update.setCommonData("third");
		session.update(update);
		// Empty update attributes still reach the service, reporting false and keeping "third";
		// updatePriority records no event.
		session.update(new SessionUpdateAttributes());
		session.updatePriority(10);
		assertEquals("[enter " + session.getId() + " first false, update true 8,second, update true third,"
			+ " update false third]", events().subList(2, 6).toString());
	}

	@Test
	public void theServiceContextPublishesAndKnowsItsDirectories() throws SoamException {
		SessionCreationAttributes attributes = new SessionCreationAttributes();
		attributes.setCommonData("data");
		Session session = createRecorded(attributes);
		// Expected outputs: publishing twice succeeds, the second unpublish fails, and discarding
		// leaves no common data to read.
		String[] commands = { "publish cpu", "publish cpu", "unpublish cpu", "unpublish cpu", "discard" };
		for (String command : commands) {
			session.sendTaskInput(command);
		}
		List<Object> outputs = new ArrayList<Object>();
		EnumItems items = session.fetchTaskOutput(commands.length);
		for (TaskOutputHandle output = items.getNext(); output != null; output = items.getNext()) {
			outputs.add(output.getTaskOutput());
		}
		assertEquals("[done, done, done, resource attribute cpu is not published, there is no common data]",
			outputs.toString());
		assertEquals("create " + RECORDER + " application consumer 1:1 null", events().get(0));
		// The deploy directory is the working directory, and the log directory is the JVM
		// temporary directory.
		assertEquals("dirs " + new File("").getAbsolutePath() + " " + System.getProperty("java.io.tmpdir"),
			events().get(1));
	}
}
