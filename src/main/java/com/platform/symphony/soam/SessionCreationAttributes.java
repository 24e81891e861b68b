package com.platform.symphony.soam;

import java.io.Serializable;

/**
 * This class provides attributes for additional session settings that are only applied at session creation time.
 * These settings are not stored.
 * @see Connection#createSession(SessionCreationAttributes)
 */
public final class SessionCreationAttributes {
    
    /**
     * Class constructor.
     */
    public SessionCreationAttributes() {
        // Name and type start as empty strings rather than null, so the getters never return null
        // unless a setter stores one.
        m_name        = "";
        m_type        = "";
        // Common data is held as either a Message or a Serializable, never both; each
        // setCommonData overload clears the other.
        m_commonDataMessage = null;
        m_commonDataObject  = null;
        m_callback          = null;
        // Native handle for the named attributes; every native setter below writes through it
        // rather than keeping a Java copy.
        m_namedAttributes   = nativeInitAttributes();
        // Separate native handle for resource attribute definitions; addDefinition and
        // setResourcePreference depend on it.
        m_resourceAttributeDefinitionCollection = nativeInitCollection();
    }
    
    /**
     * Frees native resources.
     */
    protected synchronized void finalize() throws Throwable {
        try {
            try {
                // Both native handles are released together, and each field is zeroed afterwards
                // so getNamedAttributes reports 0 once the handles are gone.
                nativeFinalize(m_namedAttributes, m_resourceAttributeDefinitionCollection);
                m_namedAttributes = 0;
                m_resourceAttributeDefinitionCollection = 0;
            } finally {
                // super.finalize runs even when nativeFinalize throws; the outer catch then
                // discards any error so finalization never propagates an exception.
                super.finalize();
            }
        } catch (Throwable e) {
            // Ignore completely
        }
    }
    
    /**
     * Sets the session name.  Assign a session an easily identified and unique name, within the
     * container, to assist with monitoring and troubleshooting.
     * @param name The session name.
     */
    public synchronized void setSessionName(String name) throws SoamException {
        // Stored only in Java and passed to native at creation time, so a change made after
        // createSession has no effect on that session.
        m_name = name;
    }
    
    /**
     * Sets the session type.  Specifies the session type (if available), which corresponds to the
     * class name of the client application.
     * @param type The session type.
     */
    public synchronized void setSessionType(String type) throws SoamException {
        m_type = type;
    }
    
    /**
     * Sets the feature flags governing the session's preferred behavior and use. See SessionFlags
     * for a description of the available flags.
     * @param flags The session flags as defined in @ref SessionFlags.
     */
    public synchronized void setSessionFlags(long flags) throws SoamException {
        // Replaces the default of 5 held in m_flags; the value is taken as given, with no check of
        // the bits.
        m_flags = flags;
    }
    
    /**
     * Provides the Message to be used as common data.
     * @param data The common data as a Message.
     */
     public synchronized void setCommonData(Message data) throws SoamException {
        // Clearing the Serializable here makes the most recent setCommonData call win;
        // createSession chooses the serialized path only when the object is non-null.
        m_commonDataMessage = data;
        m_commonDataObject  = null;
     }
    
    /**
     * Provides the Serializable to be used as common data.
     * @param data The common data as a Serializable.
     */
     public synchronized void setCommonData(Serializable data) throws SoamException {
        // A null argument clears both forms, so the session is then created with no common data.
        m_commonDataObject  = data;
        m_commonDataMessage = null;
     }
    
    /**
     * Sets an additional control structure for interfacing with the session.
     * For more information see SessionCallback.
     * @param callback The SessionCallback implementation.
     */
    public synchronized void setSessionCallback(SessionCallback callback) throws SoamException {
        m_callback = callback;
    }
    
    /**
     * Sets an optional session metadata tag. It can be used to attach user specific
     * metadata to a session. This is not the same as the session type.
     * @param tag The user metadata.
     */
    public synchronized void setSessionTag(String tag) throws SoamException {
        // Unlike name, type and flags, this value goes straight to the native attributes object
        // and is not kept in a Java field.
        nativeSetMetadata(m_namedAttributes, tag);
    }
    
    /**
     * Sets the service name.  This name specifies a job service as defined in the Platform configuration files to be used for the session.
     * @param name The service name.
     */
    public synchronized void setServiceName(String name) throws SoamException {
        nativeSetServiceName(m_namedAttributes, name);
    }
    
    /**
     * Sets the session priority.  This sets the session priority in the execution queue.
     * @param priority The session priority.
     */
    public synchronized void setSessionPriority(int priority) throws SoamException {
        nativeSetSessionPriority(m_namedAttributes, priority);
    }
    
    /**
     * Sets the incremental value used to promote session tasks that are waiting in the queue for resources.
     * @param rank The incremental priority value.
     */
     public synchronized void setPreemptionRank(int rank) throws SoamException {
         nativeSetPreemptionRank(m_namedAttributes, rank);
     }

    /**
        * Enables data compression.
        * Use this method to enable task data compression. Enable compression to
        * minimize the data transferred to servers from clients and vice versa
        * @param enable Whether to enable task data compression.
        */
    public synchronized void enableDataCompression(boolean enable)
        throws SoamException {
        nativeSetCompressionEnable(m_namedAttributes, enable);
    }
    /**
        * Sets the compression threshold.
        * Use this method to set the minimum size of data exchanged between the
        * client and the server before data compression is applied.
        * @param threshold The minimum size of data exchanged between the client
        * and the server before data compression is applied.
        */
    public synchronized void setDataCompressionThreshold(int threshold)
        throws SoamException {
        nativeSetDataCompressionThreshold(m_namedAttributes, threshold);
    }
    /**
        * Sets data compression flags.
        * @param flags A combination of one or more of the constants defined by the
        * {@link CompressionFlags} class.
        */
    public synchronized void setDataCompressionFlags(long flags)
        throws SoamException {
        nativeSetDataCompressionFlags(m_namedAttributes, flags);
    }
    /**
     * Sets whether to enable direct data transfer between the client and server.
     * 
     * @param enable
     *            Whether to enable direct data transfer.
     */
    public synchronized void enableDirectDataTransfer(boolean enable)
        throws SoamException {
        nativeEnableDirectDataTransfer(m_namedAttributes, enable);
    }
    /**
        * Sets direct data transfer flags.
        * @param flags A combination of one or more of the constants defined by the
        * Direct Data Transfer flags.
        */
    public synchronized void setDirectDataTransferFlags(long flags)
        throws SoamException {
        nativeSetDirectDataTransferFlags(m_namedAttributes, flags);
    }
    /**
     * Configures the session for execution in preemptive or non-preemptive
     * computing. Preemptive computing means Symphony can suspend a running task
     * on a slot for higher priority tasks using the slot. Non-preemptive
     * computing means Symphony never suspends a running task until the task
     * completes.
     * 
     * @param preemptive
     *            Whether a session can be preemptive or not.
     */
    public synchronized void setPreemptive(boolean preemptive)
        throws SoamException {
        nativeSetPreemptive(m_namedAttributes, preemptive);
    }
    /**
     * Sets service-to-slot ratio in service oriented architecture (SOA)
     * sessions. The service-to-slot ratio specifies how many concurrently
     * running service instances each session slot can support: n:1.
     * 
     * @param ratio
     *            The service-to-slot ratio.
     */
    public synchronized void setServiceToSlotRatio(ServiceToSlotRatio ratio)
        throws SoamException {
        // The ratio is split into services and slots before the native call, so a null ratio
        // throws NullPointerException before native code runs.
        nativeSetServiceToSlotRatio(m_namedAttributes,
            ratio.getNumberOfServices(),
            ratio.getNumberOfSlots()
        );
    }
    
    /**
     * Sets the filter to select a resource group for the session.
     * @param filter Resource group filter.
     */
    public synchronized void setResourceGroupFilter(String filter)
        throws SoamException {
        nativeSetResourceGroupFilter(m_namedAttributes, filter);
    }
    
    
    /**
     * Sets the value to assign to resources that do not define a value for a specific
     * resource attribute used for resource filtering.
     * @param value The default value for resources.
     */
    public synchronized void setDefaultResourceAttributeValue(double value)
        throws SoamException {
        nativeSetResourceAttributeDefaultValue(m_namedAttributes, value);
    }
    
    /**
     * Adds a resource attribute to the definition collection
     * @param definition The new resource attribute definition
     */
    public synchronized void addDefinition(
        ResourceAttributeDefinition definition) throws SoamException {
        // The definition is added to the native collection, not to the named attributes; a null
        // definition throws before the native call.
        nativeAddDefinition(m_resourceAttributeDefinitionCollection, 
            definition.getAttributeDefinition());
    }
    
    /**
     * Use this method to configure a user preference for resources to be used for a session.
     * @param pref The user preference for resources.
     */
    public synchronized void setResourcePreference(ResourcePreference pref)
        throws SoamException {
        // Both native handles are passed, so the preference can refer to definitions already added
        // through addDefinition.
        nativeSetResourcePreference(this.m_namedAttributes,
            this.m_resourceAttributeDefinitionCollection,
            pref.getResourcePreference());
    }
    
    
    /**
     * Returns the session name.
     */
    protected synchronized String getSessionName() {
        return m_name;
    }
    
    /**
     * Returns the session type.
     */
    protected synchronized String getSessionType() {
        return m_type;
    }
    
    /**
     * Returns the session flags.
     */
    protected synchronized long getSessionFlags() {
        return m_flags;
    }
   
    /**
     * Returns the common data as a Serializable object.
     */
    protected synchronized Serializable getCommonDataObject() {
        return m_commonDataObject;
    }
    
    /**
     * Returns the common data as a Message.
     */
    protected synchronized Message getCommonDataMessage() {
        return m_commonDataMessage;
    }
    
    /**
     * Returns the session callback object.
     */
    protected synchronized SessionCallback getSessionCallback() {
        return m_callback;
    }
    
    /**
     * Returns the pointer to the native SessionAttributes object or 0 if there is none.
     */
    protected synchronized long getNamedAttributes() {
        // Returns 0 only after finalize has released the handle.
        return m_namedAttributes;
    }
    
    /**
     * Returns the pointer to the native resource attribute definition collection.
     */
    protected synchronized long getResourceAttributeCollection() {
        return m_resourceAttributeDefinitionCollection;
    }
    
    //------------------------------------------------------------------
    // Package protected methods
    //------------------------------------------------------------------
    
    /**
     * Adds a reference to this object that will exist even after the object is finalized.
     * This method is called by Connection.createSession() so that named session attributes
     * do not disappear before the new session is configured.
     */
    synchronized void addReference() throws SoamException {
        // Native reference count on the named attributes, so they outlive this Java object while
        // Connection.createSession uses them.
        nativeAddReference(m_namedAttributes);
    }
    
    //------------------------------------------------------------------
    // Data members
    //------------------------------------------------------------------
    
    private String m_name;
    private String m_type;
    /**
     * Default session flags; SessionOpenAttributes starts from the same value 5.
     */
    private long   m_flags = 5L;
    private Message       m_commonDataMessage;
    private Serializable  m_commonDataObject;
    private SessionCallback m_callback;
    private long m_namedAttributes;
    private long m_resourceAttributeDefinitionCollection;
  
    //------------------------------------------------------------------
    // Native methods
    //------------------------------------------------------------------
    
    private native long nativeInitAttributes();
    private native void nativeSetMetadata(long namedAttributes, String metadata);
    private native void nativeFinalize(long namedAttributes, long resourceAttributeDefinitionCollection);
    private native void nativeSetServiceName(long namedAttributes, String serviceName);
    private native void nativeSetSessionPriority(long namedAttributes, int priority);
    private native void nativeSetPreemptionRank(long namedAttributes, int rank);
    private native void nativeAddReference(long namedAttributes);
    private native void nativeSetCompressionEnable(long namedAttributes, boolean enable);
    private native void nativeSetDataCompressionThreshold(long namedAttributes, int threshold);
    private native void nativeSetDataCompressionFlags(long namedAttributes, long flags);
    private native void nativeEnableDirectDataTransfer(long namedAttributes, boolean enable);
    private native void nativeSetDirectDataTransferFlags(long namedAttributes, long flags);
    private native void nativeSetPreemptive(long namedAttributes, boolean enable);
    private native void nativeSetServiceToSlotRatio(long namedAttributes, 
                                                    int numberOfServices, 
                                                    int numberOfSlots);
    private native void nativeSetResourceGroupFilter(long namedAttributes, 
                                                     String resourceGroupFilterName);
    private native long nativeInitCollection();
    private native void nativeSetResourceAttributeDefaultValue(
        long namedAttributes, double defaultValue);
    private native void nativeSetResourcePreference(long namedAttributes, 
        long resourceAttributeDefinitionCollection, long resourcePreference);
    private native void nativeAddDefinition(long resourceAttributeDefinitionCollection, long definition);
}
