package com.platform.symphony.soam;

/**
 * TaskOutputHandle objects represent output tasks fetched from the grid.
 * <p> {@code TaskOutputHandle} objects are returned by the {@code Client.fetchTaskOutput} method.
 * The {@code populateTaskOutput} and {@code getTaskOutput} methods of this class are used to
 * retrieve the task output.
 */
public interface TaskOutputHandle {

    /**
     * Return the ID of the task that's represented by a TaskOutputHandle object.
     * @return task ID
     * @throws SoamException on error
     */
    String getId() throws SoamException;

    /**
     * Return whether the computation performed by the task (represented by a TaskOutputHandle object) was successful.
     * @return job successful?
     * @throws SoamException on error
     */
    boolean isSuccessful() throws SoamException;

    /**
     * Populate a Message object encapsulating the output of a task.
     * @param message of task output
     * @throws SoamException on error
     */
    void populateTaskOutput(Message message) throws SoamException;

    /**
     * Return an Object that encapsulates the output of a task.
     * @return output of task
     * @throws SoamException on error
     */
    Object getTaskOutput() throws SoamException;

    /**
     * Return the exception of the task representing by a TaskOutputHandle object.
     * @return exception of task
     * @throws SoamException on error
     */
    SoamException getException() throws SoamException;
}
