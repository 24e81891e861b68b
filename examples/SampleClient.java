/*
 * Connects to the cluster, creates a session served by SampleService and sends three task inputs:
 * two Pair messages and one Serializable text. It then fetches three outputs and prints each one.
 * A failed task prints its exception message, and the text task prints its string. The Pair tasks
 * are read back into a Pair. SoamFactory.initialize must come first, and uninitialize runs in the
 * finally block even when a call throws.
 */
import com.platform.symphony.soam.Connection;
import com.platform.symphony.soam.EnumItems;
import com.platform.symphony.soam.Session;
import com.platform.symphony.soam.SessionCreationAttributes;
import com.platform.symphony.soam.SoamException;
import com.platform.symphony.soam.SoamFactory;
import com.platform.symphony.soam.TaskOutputHandle;

/**
 * A sample client: it sends two Pairs and a text to SampleService, and prints what the service
 * computed from them.
 */
public class SampleClient {

	public static void main(String[] args) throws SoamException {
		SoamFactory.initialize();
		try {
			Connection connection = SoamFactory.connect(null);
			System.out.println("Connected as " + connection.getId());

			SessionCreationAttributes attributes = new SessionCreationAttributes();
			attributes.setSessionName("sample");
			attributes.setServiceName("SampleService");
			Session session = connection.createSession(attributes);
			System.out.println("Session " + session.getId() + " created");

			session.sendTaskInput(new SampleService.Pair(2, 3));
			session.sendTaskInput(new SampleService.Pair(40, 2));
			// Only the text task's ID is kept, because the loop tells that output apart from the
			// two Pair outputs by comparing IDs.
			String textTask = session.sendTaskInput("hello, grid").getId();

			EnumItems outputs = session.fetchTaskOutput(3);
			for (TaskOutputHandle output = outputs.getNext(); output != null; output = outputs.getNext()) {
				if (!output.isSuccessful()) {
					System.out.println("Task " + output.getId() + " failed: " + output.getException().getMessage());
				} else if (output.getId().equals(textTask)) {
					System.out.println("Task " + output.getId() + ": " + output.getTaskOutput());
				} else {
					SampleService.Pair sum = new SampleService.Pair();
					// The service answers a Pair whose first number is the sum and whose second is
					// 0, so Pair(40, 2) comes back as (42, 0) and only m_first is printed.
					output.populateTaskOutput(sum);
					System.out.println("Task " + output.getId() + ": sum " + sum.m_first);
				}
			}

			session.close();
			connection.close();
		} finally {
			// Runs even when a connect, send or fetch call above throws.
			SoamFactory.uninitialize();
		}
	}
}
