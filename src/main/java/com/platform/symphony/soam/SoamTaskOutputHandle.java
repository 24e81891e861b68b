package com.platform.symphony.soam;

/**
 * SOAM internal implementation of TaskOutputHandle.
 */
class SoamTaskOutputHandle implements TaskOutputHandle {

    /**
     * Handle passed to every native call. It is zeroed after finalize releases it.
     */
    private long m_taskOutputHandle;    // c++ TaskOutputHandle object
    /**
     * When false, the native object is released elsewhere and finalize skips the delete.
     */
    private boolean m_isCppObjectOwner; // does java side own c++ object
    private String m_id;                // task id
    /**
     * Volatile so the unlocked check in getId sees the id stored before this flag.
     */
    private volatile boolean m_haveId;           // task id was retrieved
    private SoamException m_exception;  // exception of task
    private volatile boolean m_haveException;    // exception was retrieved

    /**
     * Constructs Java object of TaskOutputHandle.
     * @param taskOutputHandle c++ object
     * @param isOwner is java the owner of the c++ object
     */
    SoamTaskOutputHandle(long taskOutputHandle, boolean isOwner) {
        m_taskOutputHandle = taskOutputHandle;
        m_isCppObjectOwner = isOwner;

        m_id = null;
        m_haveId = false;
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
                    nativeFinalize(m_taskOutputHandle);
                    m_taskOutputHandle = 0;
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
     * Return the ID of the task that's represented by a TaskOutputHandle object.
     * @return task ID
     * @throws SoamException
     */
    public String getId() throws SoamException {
        // The task id is fetched from native code once and cached, null included. A native
        // exception leaves the flag false, so the next call retries.
        if (!m_haveId) {
            synchronized (this) {
                if (!m_haveId) {
                    m_id = nativeGetId(m_taskOutputHandle);
                    m_haveId = true;
                }
            }
        }
        return m_id;
    }

    /**
     * Return whether the computation performed by the task (represented by a TaskOutputHandle object) was successful.
     * @return job successful?
     * @throws SoamException
     */
    public boolean isSuccessful() throws SoamException {
        return nativeIsSuccessful(m_taskOutputHandle);
    }

    /**
     * Populate a Message object encapsulating the output of a task.
     * @param message of task output
     * @throws SoamException
     */
    public void populateTaskOutput(Message message) throws SoamException {
        nativePopulateMessage(m_taskOutputHandle, message);
    }

    /**
     * Return an Object that encapsulates the output of a task.
     * @return output of task
     * @throws SoamException
     */
    public Object getTaskOutput() throws SoamException {
        // Output comes back as serialized bytes and is rebuilt into an object here.
        byte [] objBytes = nativeGetTaskOutputObjectBytes(m_taskOutputHandle);
        return SoamInternalUtils.deserialize(objBytes);
    }

    /**
     * Return the exception of the task representing by a TaskOutputHandle object.
     * @return exception of task
     * @throws SoamException
     */
    public SoamException getException() throws SoamException {
        // Same lazy caching as getId: stored once, null included, and retried only if the native
        // call threw.
        if (!m_haveException) {
            synchronized (this) {
                if (!m_haveException) {
                    m_exception = nativeGetException(m_taskOutputHandle);
                    m_haveException = true;
                }
            }
        }
        return m_exception;
    }

    private native String nativeGetId(long taskOutputHandle) throws SoamException;
    private native boolean nativeIsSuccessful(long taskOutputHandle)
    throws SoamException;
    private native void nativePopulateMessage(long taskOutputHandle, Message message)
    throws SoamException;
    private native byte[] nativeGetTaskOutputObjectBytes(long taskOutputHandle)
    throws SoamException;
    private native SoamException nativeGetException(long taskOutputHandle)
    throws SoamException;
    private native void nativeFinalize(long taskOutputHandle)
    throws SoamException;
}
