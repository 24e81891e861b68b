package com.platform.symphony.soam;

import java.io.Serializable;

/**
 * This class provides regular attributes that may be applied to an existing stored
 * session.
 */
public final class SessionUpdateAttributes {
    
    /**
     * Class constructor.
     */
    public SessionUpdateAttributes() {
        // Unlike SessionCreationAttributes, this class has no name, type or flags; common data is
        // its only Java-side state.
        m_commonDataMessage = null;
        m_commonDataObject  = null;
        m_namedAttributes   = nativeInitAttributes();
        m_hasUpdate         = false;
    }
    
    /**
     * Frees native resources.
     */
    protected synchronized void finalize() throws Throwable {
        try {
            try {
                // Only one native handle to free here; it is zeroed so later reads see 0.
                nativeFinalize(m_namedAttributes);
                m_namedAttributes = 0;
            } finally {
                super.finalize();
            }
        } catch (Throwable e) {
            // Ignore completely
        }
    }
    
    /**
     * Provides the Message to be used as common data.
     * @param data The common data as a Message.
     */
     public synchronized void setCommonData(Message data) throws SoamException {
        m_commonDataMessage = data;
        m_commonDataObject  = null;
        
        // Setting null common data clears the pending-update flag, so no update is reported.
        m_hasUpdate = m_commonDataMessage != null;
     }
    
    /**
     * Provides the Serializable to be used as common data.
     * @param data The common data as a Serializable.
     */
     public synchronized void setCommonData(Serializable data) throws SoamException {
        m_commonDataObject  = data;
        m_commonDataMessage = null;
        
        // Same rule as the Message overload: a null argument means there is nothing to update.
        m_hasUpdate = m_commonDataObject != null;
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
     * Returns the pointer to the native SessionAttributes object.
     */
    protected synchronized long getNamedAttributes() {
        // we set this flag again just before sending this object back to native.
        setHasUpdate();
        // Calling this getter also pushes m_hasUpdate to native, so the native object matches the
        // latest setCommonData before it is used.
        return m_namedAttributes;
    }
 
    /**
     * Passes to native whether some attributes will be updated.
     */
    protected synchronized void setHasUpdate() {
        // Native needs this flag because it cannot see the common data held in Java fields.
        nativeSetHasUpdate(m_namedAttributes,m_hasUpdate);
    }
    
    //------------------------------------------------------------------
    // Data members
    //------------------------------------------------------------------
    
    private Message       m_commonDataMessage;
    private Serializable  m_commonDataObject;
    private long          m_namedAttributes;
    private boolean       m_hasUpdate;
    
    //------------------------------------------------------------------
    // Native methods
    //------------------------------------------------------------------
    
    private native long nativeInitAttributes();
    private native void nativeFinalize(long namedAttributes);
    private native void nativeSetHasUpdate(long namedAttributes, boolean has);
}
