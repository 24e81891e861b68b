package com.platform.symphony.soam;

/**
 * A <code>SessionCallback</code> receives the outputs of a session's tasks as they finish,
 * on the session callback thread, instead of the client fetching them.
 */
public interface SessionCallback {

	/**
	 * Called with the output of a finished task.
	 * @param output the task output
	 * @throws SoamException on error
	 */
	void onResponse(TaskOutputHandle output) throws SoamException;
}
