package com.platform.symphony.soam;

/**
 * The base class of the data that an application sends as a task input or output, or as
 * session common data. A subclass writes its fields to the stream in <code>onSerialize</code>
 * and reads them back, in the same order, in <code>onDeserialize</code>.
 */
public abstract class Message {

	/**
	 * Writes this message to the stream.
	 * @param stream the stream to write to
	 * @throws SoamException if the stream cannot be written
	 */
	public abstract void onSerialize(OutputStream stream) throws SoamException;

	/**
	 * Reads this message from the stream.
	 * @param stream the stream to read from
	 * @throws SoamException if the stream does not hold what is read
	 */
	public abstract void onDeserialize(InputStream stream) throws SoamException;
}
