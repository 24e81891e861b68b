package com.platform.symphony.soam;

/**
 * SOAM internal implementation of TaskInputHandle.
 */
class SoamTaskInputHandle implements TaskInputHandle {

    /**
     * Sentinel timeout meaning wait with no limit. Only this exact value selects the unbounded
     * wait.
     */
    private static final int TIMEOUT_INFINITE = -1;

    private long m_taskInputHandle;             // c++ SoamTaskInputHandle
    /**
     * When false, finalize leaves the native object alone.
     */
    private boolean m_isCppObjectOwner;         // is Java owner of c++ object
    private SoamException m_exception;          // exception from job submission
    /**
     * Volatile for the unlocked first check in getException. It is set only after m_exception is
     * stored.
     */
    private volatile boolean m_haveException;            // retrieved exception

    /**
     * Constructs Java object of TaskInputHandle.
     * @param taskInputHandle c++ task input handle
     * @param isOwner is java owner of c++ object
     */
    SoamTaskInputHandle(long taskInputHandle, boolean isOwner) {
        m_taskInputHandle = taskInputHandle;
        m_isCppObjectOwner  = isOwner;

        m_exception = null;
        m_haveException = false;
    }

    /**
     * Ensures the underlying c++ object is released.
     * Errors during release are ignored.
     * @throws Throwable in case of an error
     */
    protected synchronized void finalize() throws Throwable {
        // Release errors are swallowed so finalization never throws. The finally still runs
        // super.finalize.
        try {
            try {
                if (m_isCppObjectOwner) {
                    nativeFinalize(m_taskInputHandle);
                    m_taskInputHandle = 0;
                }
            }
            finally {
                super.finalize();
            }
        }
        catch (Throwable e) {
        }
    }

    /**
     * Return the ID of the task that's represented by a TaskInputHandle object.
     * @return task ID
     * @throws SoamException
     */
    public String getId() throws SoamException {
        return nativeGetId(m_taskInputHandle);
    }

    /**
     * Return the submission status of the current job.
     * @return job submission status
     * @throws SoamException
     */
    public int getSubmissionState() throws SoamException {
        return nativeGetSubmissionState(m_taskInputHandle);
    }

    /**
     * Return the exception of the current job.
     * @return exception of job
     * @throws SoamException
     */
    public SoamException getException() throws SoamException {
        // The exception is fetched once and cached, including a null result. If the native call
        // throws, the flag stays false and a later call retries.
        if (!m_haveException) {
            synchronized (this) {
                if (!m_haveException) {
                    m_exception = nativeGetException(m_taskInputHandle);
                    m_haveException = true;
                }
            }
        }
        return m_exception;
    }

    /**
     * Wait for notification that the submission of the current job is complete.
     * @return job submission state
     * @throws SoamException
     */
    public int waitForSubmissionComplete() throws SoamException {
        // Same as waitForSubmissionComplete(TIMEOUT_INFINITE): an unbounded wait with no exception
        // on cancel.
        return nativeWaitForSubmissionComplete(m_taskInputHandle, TIMEOUT_INFINITE, true, false);
    }

    /**
     * Wait for notification that the submission of the current job is complete
     * using the specified timeout
     * @param timeoutMs timeout in millisecond
     * @return job submission state
     * @throws SoamException
     */
    public int waitForSubmissionComplete(int timeoutMs) throws SoamException {
        // Only -1 sets the infinite flag. Any other value, including other negatives, is passed
        // through as a bounded timeout with infinite set to false.
        if (timeoutMs == TIMEOUT_INFINITE) {
            return nativeWaitForSubmissionComplete(m_taskInputHandle, TIMEOUT_INFINITE, true, false);
        } else {
            return nativeWaitForSubmissionComplete(m_taskInputHandle, timeoutMs, false, false);
        }
    }

    /**
     * Wait for notification that the submission of the current job is complete
     * using the specified timeout
     * @param timeoutMs timeout in millisecond
     * @param throwOnCancel true\false flag
     * @return job submission state
     * @throws SoamException
     */
    public int waitForSubmissionComplete(int timeoutMs, boolean throwOnCancel) throws SoamException {
        // Same mapping as the single-argument form, with throwOnCancel passed through.
        if (timeoutMs == TIMEOUT_INFINITE) {
            return nativeWaitForSubmissionComplete(m_taskInputHandle, TIMEOUT_INFINITE, true, throwOnCancel);
        } else {
            return nativeWaitForSubmissionComplete(m_taskInputHandle, timeoutMs, false, throwOnCancel);
        }
    }

    private native String nativeGetId(long taskInputHandle)
    throws SoamException;

    private native void nativeFinalize(long taskInputHandle)
    throws SoamException;

    private native int nativeWaitForSubmissionComplete(long taskInputHandle, int timeoutMs, boolean infinite, boolean throwOnCancel)
    throws SoamException;

    private native int nativeGetSubmissionState(long taskInputHandle)
    throws SoamException;

    private native SoamException nativeGetException(long taskInputHandle)
    throws SoamException;
}
