package com.platform.symphony.soam;

import java.io.Serializable;

/**
 * SOAM internal implementation of TaskContext.
 */
class SoamTaskContext implements TaskContext {

    /**
     * Handle passed to every native call. finalize sets it to 0 once the native object is deleted.
     */
    private long m_taskContext;           // c++ task context object
    /**
     * finalize deletes the native object only when this is true. A non-owning wrapper leaves the
     * release to whoever owns it.
     */
    private boolean m_isCppTaskContextObjectOwner;
                                          // does java side own the underlying c++ object
    private String m_sessionId;           // session id
    /**
     * Volatile so the unlocked check in getSessionId sees the id stored before this flag was set.
     */
    private volatile boolean m_haveSessionId;      // session id retrieved
    private String m_taskId;              // task id
    private volatile boolean m_haveTaskId;         // task id retrieved

    /**
     * Constructs Java TaskContext object.
     * @param taskContext c++ task context object
     * @param isOwner true/false is java the owner of c++ object
     */
    SoamTaskContext(long taskContext, boolean isOwner) {
        m_taskContext = taskContext;
        m_isCppTaskContextObjectOwner = isOwner;

        m_sessionId = null;
        m_haveSessionId = false;
        m_taskId = null;
        m_haveTaskId = false;
    }

    /**
     * Ensures c++ TaskContext object is released.
     * Errors during release are ignored.
     * @throws Throwable in case of an error
     */
    protected synchronized void finalize() throws Throwable {
        // The outer catch swallows any error from the release or from Object.finalize, so
        // finalization never throws. The inner finally still runs super.finalize when the native
        // delete fails.
        try {
            try {
                if (m_isCppTaskContextObjectOwner) {
                    nativeDeleteTaskContext(m_taskContext);
                    // Zeroed so this wrapper no longer refers to the deleted native object.
                    m_taskContext = 0;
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
     * Return the id of the current session (i.e., the session to which the current task belongs).
     * @return session Id of current task
     * @throws SoamException on error
     */
    public String getSessionId() throws SoamException {
        // Double-checked lazy load: the first call fetches the id from native code, and later
        // calls return the cached value without locking. The flag is set only after the id is
        // stored. A native exception leaves the flag false, so the next call retries. A null
        // result is cached like any other value.
        if (!m_haveSessionId) {
            synchronized (this) {
                if (!m_haveSessionId) {
                    m_sessionId = nativeGetSessionId(m_taskContext);
                    m_haveSessionId = true;
                }
            }
        }
        return m_sessionId;
    }

    /**
     * Return the id of the current task.
     * @return task ID of current task
     * @throws SoamException on error
     */
    public String getTaskId() throws SoamException {
        if (!m_haveTaskId) {
            synchronized (this) {
                if (!m_haveTaskId) {
                    m_taskId = nativeGetTaskId(m_taskContext);
                    m_haveTaskId = true;
                }
            }
        }
        return m_taskId;
    }

    /**
     * Populate a Message object with the input of the current task.
     * @param message Message of task input
     * @throws SoamException on error
     */
    public void populateTaskInput(Message message) throws SoamException {
        nativePopulateTaskInput(m_taskContext, message);
    }

    /**
     * Set the output of the current task.
     * @param message Message of task output
     * @throws SoamException on error
     */
    public void setTaskOutput(Message message) throws SoamException {
        nativeSetTaskOutput(m_taskContext, message);
    }

    /**
     * Return the input of the current task encapsulated in an Object.
     * @return Object of task input
     * @throws SoamException on error
     */
    public Object getTaskInput() throws SoamException {
        // Input arrives as serialized bytes and is rebuilt into an object here. This pairs with
        // setTaskOutput(Serializable), which serializes before handing bytes to native code.
        byte [] objBytes = nativeGetInputObjectBytes(m_taskContext);
        return SoamInternalUtils.deserialize(objBytes);
    }

    /**
     * Send output of the current task back to client as serialized Object.
     * @param output Serializable of task output
     * @throws SoamException on error
     */
    public void setTaskOutput(Serializable output) throws SoamException
    {
        byte [] objBytes = SoamInternalUtils.serialize(output);
        nativeSetOutputObjectBytes(m_taskContext, objBytes);
    }

    /**
     * Discard task input.
     * @throws SoamException on error
     */
    public void discardTaskInput() throws SoamException {
        nativeDiscardTaskInput(m_taskContext);
    }

    private native String nativeGetSessionId(long taskContext) throws SoamException;
    private native String nativeGetTaskId(long taskContext) throws SoamException;
    private native void nativeSetOutputObjectBytes(long taskContext, byte[] objBytes)
    throws SoamException;
    private native byte[] nativeGetInputObjectBytes(long taskContext)
    throws SoamException;
    private native void nativePopulateTaskInput(long taskContext, Message message)
    throws SoamException;
    private native void nativeSetTaskOutput(long taskContext, Message message)
    throws SoamException;
    private native void nativeDiscardTaskInput(long taskContext)
    throws SoamException;
    private native void nativeDeleteTaskContext(long taskContext)
    throws SoamException;
}
