package com.platform.symphony.soam;

/**
 * TaskInputHandle objects represent input tasks submitted for computation on the grid.
 * <p> {@code TaskInputHandle} objects are created by the {@code Client.sendTaskInput} methods.
 */
public interface TaskInputHandle {

    /**
     *  Target task submission state is unknown.
     */
    public static final int SUBMIT_STATE_UNKNOWN = 1;

    /**
     *  Target task submission is in progress.
     */
    public static final int SUBMIT_PENDING = 2;

    /**
     *  Target task successfully submitted.
     */
    public static final int SUBMIT_COMPLETED = 3;

    /**
     *  Target task submission failed.
     */
    public static final int SUBMIT_FAILED = 4;

    /**
     * Return the ID of the task that's represented by a TaskInputHandle object.
     * @return task ID
     * @throws SoamException on error
     */
    String getId() throws SoamException;

    /**
     * Return the submission status of the current job.
     * @return job submission status
     * @throws SoamException on error
     */
    int getSubmissionState() throws SoamException;

    /**
     * Return the exception of the current job.
     * @return exception of job
     * @throws SoamException on error
     */
    SoamException getException() throws SoamException;

    /**
     * Wait for notification that the submission of the current job is complete.
     * @return job submission state
     * @throws SoamException on error
     */
    int waitForSubmissionComplete() throws SoamException;

    /**
     * Wait for notification that the submission of the current job is complete
     * using the specified timeout
     * @param timeoutMs timeout in millisecond
     * @return job submission state
     * @throws SoamException on error
     */
    int waitForSubmissionComplete(int timeoutMs) throws SoamException;

    /**
     * Wait for notification that the submission of the current job is complete
     * using the specified timeout
     * @param timeoutMs timeout in millisecond
     * @param throwOnCancel throw exception
     * @return job submission state
     * @throws SoamException on error
     */
    int waitForSubmissionComplete(int timeoutMs, boolean throwOnCancel) throws SoamException;
}
