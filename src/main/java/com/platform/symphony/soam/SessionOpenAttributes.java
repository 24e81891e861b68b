package com.platform.symphony.soam;

/**
 * This class provides attributes for additional session settings that are only applied when opening an existing session.
 * These settings are not stored.
 * @see Connection#openSession(SessionOpenAttributes)
 */
public final class SessionOpenAttributes {
    
    /**
     * Sets the session ID of the session to open.
     * @param id Session ID of the session to open.
     */
    public synchronized void setSessionId(String id)  throws SoamException {
        // No default is set; the ID stays null until this is called, and openSession passes it on
        // unchanged.
        m_id = id;
    }
    
    /**
     * Sets the feature flags governing the session's preferred behavior and use.  See SessionFlags.
     * @param flags The session flags.
     */
    public synchronized void setSessionFlags(long flags)  throws SoamException {
        m_flags = flags;
    }
    
    /**
     * Sets an additional control structure for interfacing with the session.
     * @param callback The SessionCallback implementation.
     */
    public synchronized void setSessionCallback(SessionCallback callback) throws SoamException {
        m_callback = callback;
    }
    
    /**
     * Returns the session ID.
     */
    protected synchronized String getSessionId() {
        return m_id;
    }
   
    /**
     * Returns the session flags.
     */
    protected synchronized long getSessionFlags() {
        return m_flags;
    }
    
    /**
     * Returns the session callback object.
     */
    protected synchronized SessionCallback getSessionCallback() {
        return m_callback;
    }
    
    private String          m_id;
    /**
     * Same default flags value as SessionCreationAttributes.
     */
    private long            m_flags = 5L;
    private SessionCallback m_callback;
}
