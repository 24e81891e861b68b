package com.platform.symphony.soam;

import java.util.ArrayList;
import java.util.List;

/**
 * The services and messages that the tests run on the stand-in cluster.
 */
public class Services {

	/** A number and a text. */
	public static class CalcMessage extends Message {
		public int m_number;
		public String m_text;

		public CalcMessage() {
		}

		public CalcMessage(int number, String text) {
			m_number = number;
			m_text = text;
		}

		public void onSerialize(OutputStream stream) throws SoamException {
			stream.writeInt(m_number);
			stream.writeString(m_text);
		}

		public void onDeserialize(InputStream stream) throws SoamException {
			m_number = stream.readInt();
			m_text = stream.readString();
		}
	}

	/** One value of every type that the streams carry; m_trim bytes at each end are not written. */
	public static class AllTypes extends Message {
		public int m_trim;
		public short m_short;
		public int m_int;
		public long m_long;
		public float m_float;
		public double m_double;
		public boolean m_boolean;
		public char m_char;
		public String m_string;
		public byte[] m_bytes;

		/**
		 * Fields are written and read in the same order; the streams check each value's type.
		 */
		public void onSerialize(OutputStream stream) throws SoamException {
			stream.writeShort(m_short);
			stream.writeInt(m_int);
			stream.writeLong(m_long);
			stream.writeFloat(m_float);
			stream.writeDouble(m_double);
			stream.writeBoolean(m_boolean);
			stream.writeChar(m_char);
			stream.writeString(m_string);
			// Writes only the middle: { 9, 1, 2, -3, 9 } with m_trim 1 sends { 1, 2, -3 }. m_trim
			// itself is not sent.
			stream.writeByteArray(m_bytes, m_trim, m_bytes.length - 2 * m_trim);
		}

		public void onDeserialize(InputStream stream) throws SoamException {
			m_short = stream.readShort();
			m_int = stream.readInt();
			m_long = stream.readLong();
			m_float = stream.readFloat();
			m_double = stream.readDouble();
			m_boolean = stream.readBoolean();
			m_char = stream.readChar();
			m_string = stream.readString();
			m_bytes = stream.readByteArray();
		}
	}

	/**
	 * Doubles a CalcMessage's number and upper-cases its text. A Serializable input is a
	 * command: "fail" fails the task, "ids" answers the session and task IDs, "discard" answers
	 * what reading the input gives once it is discarded, and anything else is echoed. An
	 * AllTypes input is sent back as it came.
	 */
	public static class Calc extends ServiceContainer {
		public void onInvoke(TaskContext taskContext) throws SoamException {
			CalcMessage in = new CalcMessage();
			try {
				// Fails for any input that is not a CalcMessage, which is then run as a command.
				taskContext.populateTaskInput(in);
			} catch (SoamException notACalcMessage) {
				command(taskContext);
				return;
			}
			// 21 and "one" give 42 and "ONE".
			taskContext.setTaskOutput(new CalcMessage(in.m_number * 2, in.m_text.toUpperCase()));
		}

		private void command(TaskContext taskContext) throws SoamException {
			Object input;
			try {
				input = taskContext.getTaskInput();
			} catch (SoamException aMessage) {
				AllTypes all = new AllTypes();
				taskContext.populateTaskInput(all);
				taskContext.setTaskOutput(all);
				return;
			}
			if ("fail".equals(input)) {
				// Fails this task only; its output handle carries this message.
				throw new SoamException("asked to fail");
			} else if ("ids".equals(input)) {
				taskContext.setTaskOutput(taskContext.getSessionId() + "/" + taskContext.getTaskId());
			} else if ("discard".equals(input)) {
				taskContext.discardTaskInput();
				try {
					taskContext.getTaskInput();
					taskContext.setTaskOutput("still there");
				} catch (SoamException gone) {
					taskContext.setTaskOutput("gone");
				}
			} else {
				taskContext.setTaskOutput("echo:" + input);
			}
		}
	}

	/** What the Recorder service saw, in order. */
	public static final List<String> s_events = new ArrayList<String>();

	/**
	 * Guarded by the list's own lock, which the tests also take when they read or clear it.
	 */
	static void record(String event) {
		synchronized (s_events) {
			s_events.add(event);
		}
	}

	/**
	 * Records what the cluster calls it with, and what its contexts tell. A task's input is a
	 * command: "publish NAME" or "unpublish NAME" a resource attribute, "discard" the common
	 * data; it answers what it did or the error it got.
	 */
	public static class Recorder extends ServiceContainer {
		private ServiceContext m_serviceContext;
		private SessionContext m_sessionContext;

		public void onCreateService(ServiceContext serviceContext) throws SoamException {
			// Kept for onInvoke and onSessionLeave, which are given no service context.
			m_serviceContext = serviceContext;
			ServiceToSlotRatio ratio = serviceContext.getServiceToSlotRatio();
			record("create " + serviceContext.getServiceName() + " " + serviceContext.getApplicationName()
				+ " " + serviceContext.getConsumerId() + " " + ratio.getNumberOfServices() + ":"
				+ ratio.getNumberOfSlots() + " " + serviceContext.getLastInterruptEvent());
			record("dirs " + serviceContext.getDeployDirectory() + " " + serviceContext.getLogDirectory());
			serviceContext.setControlCode(1);
		}

		public void onSessionEnter(SessionContext sessionContext) throws SoamException {
			// Kept for onInvoke, which is given only a task context.
			m_sessionContext = sessionContext;
			record("enter " + sessionContext.getSessionId() + " " + commonData(sessionContext)
				+ " " + sessionContext.isUpdated(SessionUpdateTypes.COMMON_DATA));
		}

		public void onSessionUpdate(SessionContext sessionContext) throws SoamException {
			record("update " + sessionContext.isUpdated(SessionUpdateTypes.COMMON_DATA) + " "
				+ commonData(sessionContext));
		}

		public void onInvoke(TaskContext taskContext) throws SoamException {
			// The input must be a String; the word after the command names the resource attribute.
			String[] command = ((String) taskContext.getTaskInput()).split(" ");
			try {
				if (command[0].equals("discard")) {
					m_sessionContext.discardCommonData();
					// Reading the data back raises the error that the discard left, and that error
					// becomes the output.
					commonData(m_sessionContext);
				} else if (command[0].equals("publish")) {
					m_serviceContext.publish(new ResourceAttribute(command[1], "on"));
				} else {
					// Any other command unpublishes; unpublishing an attribute that is not
					// published fails.
					m_serviceContext.unpublish(new ResourceAttribute(command[1], "off"), true);
				}
				taskContext.setTaskOutput("done");
			} catch (SoamException e) {
				taskContext.setTaskOutput(e.getMessage());
			}
		}

		public void onSessionLeave() throws SoamException {
			// The code comes from the close flags: close(3L) gives code 3.
			InterruptEvent event = m_serviceContext.getLastInterruptEvent();
			record("leave " + event.getInterruptEventCode() + " " + event.getInterruptGracePeriod());
		}

		public void onDestroyService() throws SoamException {
			record("destroy");
		}

		private static String commonData(SessionContext sessionContext) throws SoamException {
			CalcMessage message = new CalcMessage();
			try {
				// Common data that is not a CalcMessage falls back to the plain object;
				// String.valueOf shows null as "null".
				sessionContext.populateCommonData(message);
				return message.m_number + "," + message.m_text;
			} catch (SoamException notAMessage) {
				return String.valueOf(sessionContext.getCommonData());
			}
		}
	}

	/** Not a service: it does not extend ServiceContainer. */
	public static class NotAService {
	}
}
