package com.platform.symphony.soam;

/**
 * An enumeration of the task outputs returned by <code>Session.fetchTaskOutput</code>.
 */
public interface EnumItems {

	/**
	 * Returns the next task output, or null past the end.
	 */
	TaskOutputHandle getNext() throws SoamException;

	/**
	 * Goes back to the first task output.
	 */
	void reset() throws SoamException;

	/**
	 * Skips the given number of task outputs.
	 * @param count the number of outputs to skip
	 */
	void skip(long count) throws SoamException;

	/**
	 * Returns the number of task outputs.
	 */
	long getCount() throws SoamException;
}
