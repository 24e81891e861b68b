package com.platform.symphony.soam;

import java.io.Serializable;

/**
 * TaskContext objects give access to information about, and communication with, the running task.
 */
public interface TaskContext {

    /**
     * Return the id of the current session (i.e., the session to which the current task belongs).
     * @return session Id of current task
     * @throws SoamException on error
     */
    String getSessionId() throws SoamException;

    /**
     * Return the id of the current task.
     * @return task ID of current task
     * @throws SoamException on error
     */
    String getTaskId() throws SoamException;

    /**
     * Populate a Message object with the input of the current task.
     * @param message Message of task input
     * @throws SoamException on error
     */
    void populateTaskInput(Message message) throws SoamException;

    /**
     * Return the input of the current task encapsulated in an Object.
     * @return Object of task input
     * @throws SoamException on error
     */
    Object getTaskInput() throws SoamException;

    /**
     * Set the output of the current task.
     * @param message Message of task output
     * @throws SoamException on error
     */
    void setTaskOutput(Message message) throws SoamException;

    /**
     * Send output of the current task back to client as serialized Object.
     * @param output Serializable of task output
     * @throws SoamException on error
     */
    void setTaskOutput(Serializable output) throws SoamException;

    /**
     * Discard task input.
     * @throws SoamException on error
     */
    void discardTaskInput() throws SoamException;
}
