package com.platform.symphony.soam;

import java.io.Serializable;

/**
 * A <code>Session</code> through which task inputs are sent to a service and
 * task outputs are fetched. An application acquires one through a valid Connection.
 */
public interface Session {

	/**
	 * Returns the ID of this session.
	 */
	String getId() throws SoamException;

	/**
	 * Sends a task input described by the given attributes.
	 * @param attrs the task submission attributes
	 * @return the handle of the submitted task
	 */
	TaskInputHandle sendTaskInput(TaskSubmissionAttributes attrs) throws SoamException;

	/**
	 * Sends a task input given as a Serializable.
	 * @param request the task input
	 * @return the handle of the submitted task
	 */
	TaskInputHandle sendTaskInput(Serializable request) throws SoamException;

	/**
	 * Sends a task input given as a Message.
	 * @param request the task input
	 * @return the handle of the submitted task
	 */
	TaskInputHandle sendTaskInput(Message request) throws SoamException;

	/**
	 * Sends a task input given as a Serializable, as a priority task or not.
	 * @param request the task input
	 * @param isPriorityTask whether the task is a priority task
	 * @return the handle of the submitted task
	 */
	TaskInputHandle sendTaskInput(Serializable request, boolean isPriorityTask) throws SoamException;

	/**
	 * Sends a task input given as a Message, as a priority task or not.
	 * @param request the task input
	 * @param isPriorityTask whether the task is a priority task
	 * @return the handle of the submitted task
	 */
	TaskInputHandle sendTaskInput(Message request, boolean isPriorityTask) throws SoamException;

	/**
	 * Fetches task outputs, waiting without a time limit.
	 * @param taskId the number of outputs wanted
	 * @return the fetched outputs
	 */
	EnumItems fetchTaskOutput(long taskId) throws SoamException;

	/**
	 * Fetches task outputs, waiting at most the given time.
	 * @param taskId the number of outputs wanted
	 * @param timeout the time to wait, in milliseconds
	 * @return the fetched outputs
	 */
	EnumItems fetchTaskOutput(long taskId, int timeout) throws SoamException;

	/**
	 * Fetches the task outputs that the filter selects, waiting without a time limit.
	 * @param filter the output filter
	 * @return the fetched outputs
	 */
	EnumItems fetchTaskOutput(TaskOutputFilter filter) throws SoamException;

	/**
	 * Fetches the task outputs that the filter selects, waiting at most the given time.
	 * @param filter the output filter
	 * @param timeout the time to wait, in milliseconds
	 * @return the fetched outputs
	 */
	EnumItems fetchTaskOutput(TaskOutputFilter filter, int timeout) throws SoamException;

	/**
	 * Closes this session with the default flags.
	 */
	void close() throws SoamException;

	/**
	 * Closes this session with the given flags.
	 * @param sessionFlags the close flags
	 */
	void close(long sessionFlags) throws SoamException;

	/**
	 * Updates this session with the given attributes.
	 * @param attrs the session update attributes
	 */
	void update(SessionUpdateAttributes attrs) throws SoamException;

	/**
	 * Updates the priority of this session.
	 * @param controlCode the new priority
	 */
	void updatePriority(int controlCode) throws SoamException;
}
