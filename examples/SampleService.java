import com.platform.symphony.soam.InputStream;
import com.platform.symphony.soam.Message;
import com.platform.symphony.soam.OutputStream;
import com.platform.symphony.soam.ServiceContainer;
import com.platform.symphony.soam.SoamException;
import com.platform.symphony.soam.TaskContext;

/**
 * A sample service. For a <code>Pair</code> it answers the sum of the two numbers; for a
 * Serializable text it answers the text in upper case.
 */
public class SampleService extends ServiceContainer {

	/**
	 * Two numbers, written to and read from the stream in order.
	 */
	public static class Pair extends Message {

		public int m_first;
		public int m_second;

		public Pair() {
		}

		public Pair(int first, int second) {
			m_first = first;
			m_second = second;
		}

		/**
		 * The write order here must match the read order in onDeserialize, or the two numbers
		 * swap.
		 */
		public void onSerialize(OutputStream stream) throws SoamException {
			stream.writeInt(m_first);
			stream.writeInt(m_second);
		}

		public void onDeserialize(InputStream stream) throws SoamException {
			m_first = stream.readInt();
			m_second = stream.readInt();
		}
	}

	/**
	 * Computes the output of one task.
	 */
	public void onInvoke(TaskContext taskContext) throws SoamException {
		Pair pair = new Pair();
		try {
			// Any SoamException from reading a Pair sends the task to the text branch, where the
			// cast expects a String input.
			taskContext.populateTaskInput(pair);
		} catch (SoamException notAPair) {
			// The input was sent as a Serializable.
			String text = (String) taskContext.getTaskInput();
			taskContext.setTaskOutput(text.toUpperCase());
			return;
		}
		// The sum goes in m_first and m_second is 0, e.g. Pair(2, 3) gives Pair(5, 0); int
		// addition wraps past Integer.MAX_VALUE.
		taskContext.setTaskOutput(new Pair(pair.m_first + pair.m_second, 0));
	}
}
