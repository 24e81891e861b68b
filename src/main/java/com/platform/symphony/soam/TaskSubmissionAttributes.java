package com.platform.symphony.soam;

import java.io.Serializable;

/**
 * Holds task input and submission settings. The input and priority flag live in Java fields, while
 * the tag and resource preferences go into native objects reached through handles.
 */
public final class TaskSubmissionAttributes {

    private boolean m_isPriorityTask;                       // priority task
    private Message m_taskInputMessage;                     // message
    private Serializable m_taskInputObject;                 // object
    private long m_namedAttributes;                         // strings
    /**
     * 0 means no resource collection exists yet. It is created on the first setResourcePreference
     * call.
     */
    private long m_resourceAttributeDefinitionCollection;   // resource attributes

    /**
     * Constructs object and allocate native object.
     */
    public TaskSubmissionAttributes() {
        m_isPriorityTask = false;
        m_taskInputMessage = null;
        m_taskInputObject = null;

        m_namedAttributes = nativeInitAttributes();
        // Left at 0 until a resource preference is set, so tasks without one never allocate the
        // collection.
        m_resourceAttributeDefinitionCollection = 0;
    }

    /**
     * Destruct native object.
     * Errors during release are ignored.
     */
    protected synchronized void finalize() throws Throwable {
        try {
            try {
                // Both handles go to one native call. The collection handle is 0 when no
                // preference was ever set.
                nativeFinalize(m_namedAttributes, m_resourceAttributeDefinitionCollection);
                m_namedAttributes = 0;
                m_resourceAttributeDefinitionCollection = 0;
            }
            finally {
                super.finalize();
            }
        }
        catch (Throwable e) {
        }
    }

    /**
     * Set this flag to mark the job as priority job
     * @param priority true if this is priority task
     * @throws SoamException on error
     */
    public synchronized void setPriorityTask(boolean priority) throws SoamException {
        m_isPriorityTask = priority;
    }
    
    /**
     * Set the custom input of the task.
     * @param message correspond to the content of the task being submitted
     * @throws SoamException on error
     */
    public synchronized void setTaskInput(Message message) throws SoamException {
        // Message and object input are mutually exclusive: setting one clears the other, so at
        // most one of the two getters returns non-null.
        m_taskInputMessage = message;
        m_taskInputObject = null;
    }

    /**
     * Set the custom input of the task.
     * @param input correspond to the content of the task being submitted
     * @throws SoamException on error
     */
    public synchronized void setTaskInput(Serializable input) throws SoamException {
        m_taskInputObject = input;
        m_taskInputMessage = null;
    }

    /**
     * Set the task tag for this task.
     * @param value the task tag to associate with the task.
     * @throws SoamException on error
     */
    public synchronized void setTaskTag(String value) throws SoamException {
        nativeSetMetadata(m_namedAttributes, value);
    }
    
    /**
     * Set the specified resource preferences.
     * @param pref preference list for task execution
     * @throws SoamException on error
     */
    public synchronized void setResourcePreference(ResourcePreference pref) throws SoamException {

        // Create resource attribute collection if one doesn't already exist.
        if (m_resourceAttributeDefinitionCollection == 0) {
            // Allocated only once. Later calls reuse the same collection.
            m_resourceAttributeDefinitionCollection = nativeInitCollection();
        }

        // Update attribute collection with new definition.
        nativeSetResourcePreference(m_namedAttributes, m_resourceAttributeDefinitionCollection, pref.getResourcePreference());
    }

    protected synchronized boolean getPriorityTask() {
        return m_isPriorityTask;
    }

    protected synchronized Serializable getTaskInputObject() {
        return m_taskInputObject;
    }

    protected synchronized Message getTaskInputMessage() {
        return m_taskInputMessage;
    }

    protected synchronized long getNamedAttributes() {
        return m_namedAttributes;
    }

    protected synchronized long getResourceAttributeCollection() {
        return m_resourceAttributeDefinitionCollection;
    }

    /**
     * Adds a native reference on the named attributes handle only, not on the resource collection.
     */
    synchronized void addReference() throws SoamException {
        nativeAddReference(m_namedAttributes);
    }

    private native long nativeInitAttributes();
    private native long nativeInitCollection();
    private native void nativeSetMetadata(long namedAttributes, String taskTag);
    private native void nativeFinalize(long namedAttributes, long resourceAttributeDefinitionCollection);
    private native void nativeAddReference(long namedAttributes);
    private native void nativeSetResourcePreference(long namedAttributes,
                                                    long resourceAttributeDefinitionCollection,
                                                    long preference);
}
