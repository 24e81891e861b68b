package com.platform.symphony.soam;

import java.io.Serializable;

//
// SoamConnection implementation class.
//
class SoamConnection implements Connection {
	//
	// If we are instantiated from native code then it is the responsibility
	// of the C++ side to delete the C++ object and it will hold a reference
	// to the embedded object. If we create the embedded implementation object
	// here then the finalize method will eventually delete it.
	//
	SoamConnection(long embeddedImp, boolean isCppObjectOwner,
		long securityCallback, boolean isCppCbObjectOwner) {
		// m_isCppObjectOwner governs only nativeFinalize of the connection; m_isCppCbObjectOwner
		// governs only freeing the security callback.
		m_connection = embeddedImp;
		m_isCppObjectOwner = isCppObjectOwner;
		m_securityCallback = securityCallback;
		m_isCppCbObjectOwner = isCppCbObjectOwner;
		m_haveId = false;
	}

	/**
	 * Frees native resources
	 */
	protected synchronized void finalize() throws Throwable {
		try {
			try {
				// Close the connection, and free the native object only if
				// we own it; otherwise the C++ side owns it.
				close();
				// The connection is always closed, but its native object is freed only when this
				// Java object owns it.
				if (m_isCppObjectOwner) {
					nativeFinalize(m_connection);
					m_connection = 0;
				}
			}
			finally {
				// Ensure we follow the contract - call super.finalize even upon error.
				super.finalize();
			}
		}
		catch (Throwable e) {
			// Ignore completely
		}
	}

	/**
	 * This method returns the secure identity of the user associated with this
	 * connection. The value is fetched once and then cached.
	 * 
	 * @see com.platform.symphony.soam.Connection#getId()
	 */
	public String getId() throws SoamException {
		// Double-checked caching: nativeGetId is called at most once. m_haveId is volatile, so a
		// thread that sees it set also sees m_id.
		if (!m_haveId) {
			synchronized (this) {
				if (!m_haveId) {
					m_id = nativeGetId(m_connection);
					m_haveId = true;
				}
			}
		}
		return m_id;
	}

	/**
	 * This method is used to create a session.
	 * 
	 * @see com.platform.symphony.soam.Connection#createSession(com.platform.symphony.soam.SessionCreationAttributes)
	 */
	public Session createSession(SessionCreationAttributes sessionAttributes)
		throws SoamException {
		Message message = sessionAttributes.getCommonDataMessage();
		Serializable serializable = sessionAttributes.getCommonDataObject();
		// Have to add a reference because the Session Attributes may disappear before
		// a new Session is opened.
		sessionAttributes.addReference();
		// A non-null Serializable wins; otherwise the Message, which may be null, is passed as is.
		if ( serializable == null ) {
			return nativeCreateSession(
				m_connection,
				sessionAttributes.getSessionName(), 
				sessionAttributes.getSessionType(),
				sessionAttributes.getSessionFlags(),
				sessionAttributes.getSessionCallback(), 
				message,
				sessionAttributes.getNamedAttributes(),
				sessionAttributes.getResourceAttributeCollection()
				);
		}
		else {
			// Java serialization happens here on the Java side; native receives only bytes.
			byte[] bytes = SoamInternalUtils.serialize(serializable);
			return nativeCreateSessionSerializable(
				m_connection,
				sessionAttributes.getSessionName(),
				sessionAttributes.getSessionType(), 
				sessionAttributes.getSessionFlags(),
				sessionAttributes.getSessionCallback(), 
				bytes,
				sessionAttributes.getNamedAttributes(),
				sessionAttributes.getResourceAttributeCollection()
				);
		}
	}

	/**
	 * This method is used to create a session.
	 * 
	 * @return A new Session object that represents the session that was just
	 *         created.
	 * @see com.platform.symphony.soam.Connection#createSession()
	 */
	public Session createSession() throws SoamException {
		// A fresh attributes object means default flags, empty name and type, and no common data.
		SessionCreationAttributes attrs = new SessionCreationAttributes();
		return createSession(attrs);
	}

	/**
	 * This method is used to create a session.
	 * 
	 * @param sessionName
	 *            The session name. See @ref SessionCreationAttributes.setSessionName().
	 * @return A new Session object that represents the session that was just
	 *         created.
	 * @see com.platform.symphony.soam.Connection#createSession(java.lang.String)
	 */
	public Session createSession(String sessionName) throws SoamException {
		SessionCreationAttributes attrs = new SessionCreationAttributes();
		attrs.setSessionName(sessionName);
		return createSession(attrs);
	}

	/**
	 * Use this method to create a session.
	 * 
	 * @param sessionName
	 *            The session name. See @ref SessionCreationAttributes.setSessionName().
	 * @param sessionType
	 *            The session type. See @ref SessionCreationAttributes.setSessionType().
	 * @return A new Session object that represents the session that was just
	 *         created.
	 */
	public Session createSession(String sessionName, String sessionType)
		throws SoamException {
		SessionCreationAttributes attrs = new SessionCreationAttributes();
		attrs.setSessionName(sessionName);
		attrs.setSessionType(sessionType);
		return createSession(attrs);
	}

	/**
	 * Use this method to create a new session.
	 * 
	 * @param sessionName
	 *            The session name. See @ref SessionCreationAttributes.setSessionName().
	 * @param sessionType
	 *            The session type. See @ref SessionCreationAttributes.setSessionType().
	 * @param sessionFlags
	 *            The session flags. See @ref SessionCreationAttributes.setSessionFlags().
	 * @return A new Session object that represents the session that was just
	 *         created.
	 */
	public Session createSession(String sessionName, String sessionType,
		long sessionFlags)
		throws SoamException {
		SessionCreationAttributes attrs = new SessionCreationAttributes();
		attrs.setSessionName(sessionName);
		attrs.setSessionType(sessionType);
		attrs.setSessionFlags(sessionFlags);
		return createSession(attrs);
	}

	/**
	 * Use this method to create a new session.
	 * 
	 * @param sessionName
	 *            The session name. See @ref SessionCreationAttributes.setSessionName().
	 * @param sessionType
	 *            The session type. See @ref SessionCreationAttributes.setSessionType().
	 * @param sessionFlags
	 *            The session flags. See @ref SessionCreationAttributes.setSessionFlags().
	 * @param callback
	 *            The application session callback. See
	 *            SessionCreationAttributes.setSessionCallback() for more
	 *            information.
	 * @return A new Session object that represents the session that was just
	 *         created.
	 */
	public Session createSession(String sessionName, String sessionType,
		long sessionFlags, SessionCallback callback)
		throws SoamException {
		SessionCreationAttributes attrs = new SessionCreationAttributes();
		attrs.setSessionName(sessionName);
		attrs.setSessionType(sessionType);
		attrs.setSessionFlags(sessionFlags);
		attrs.setSessionCallback(callback);
		return createSession(attrs);
	}

	/**
	 * Use this method to create a new session.
	 * 
	 * @param sessionName
	 *            The session name. See @ref SessionCreationAttributes.setSessionName().
	 * @param sessionType
	 *            The session type. See @ref SessionCreationAttributes.setSessionType().
	 * @param sessionFlags
	 *            The session flags. See @ref SessionCreationAttributes.setSessionFlags().
	 * @param callback
	 *            The application session callback. See
	 *            SessionCreationAttributes.setSessionCallback() for more
	 *            information.
	 * @param message
	 *            The session data, specified in a Message
	 *            object. See SessionCreationAttributes.setCommonData().
	 * @return A new Session object that represents the session that was just
	 *         created.
	 */
	public Session createSession(String sessionName, String sessionType,
		long sessionFlags, SessionCallback callback, Message message)
		throws SoamException {
		SessionCreationAttributes attrs = new SessionCreationAttributes();
		attrs.setSessionName(sessionName);
		attrs.setSessionType(sessionType);
		attrs.setSessionFlags(sessionFlags);
		attrs.setSessionCallback(callback);
		attrs.setCommonData(message);
		return createSession(attrs);
	}

	/**
	 * Use this method to create a new session.
	 * 
	 * @param sessionName
	 *            The session name. See @ref SessionCreationAttributes.setSessionName().
	 * @param sessionType
	 *            The session type. See @ref SessionCreationAttributes.setSessionType().
	 * @param sessionFlags
	 *            The session flags. See @ref SessionCreationAttributes.setSessionFlags().
	 * @param callback
	 *            The application session callback. See
	 *            SessionCreationAttributes.setSessionCallback() for more
	 *            information.
	 * @param serializable
	 *            The session data, specified in a Java serializable type. See
	 *            SessionCreationAttributes.setCommonData().
	 * @return A new Session object that represents the session that was just
	 *         created.
	 */
	public Session createSession(String sessionName, String sessionType,
		long sessionFlags, SessionCallback callback, Serializable serializable)
		throws SoamException {
		SessionCreationAttributes attrs = new SessionCreationAttributes();
		attrs.setSessionName(sessionName);
		attrs.setSessionType(sessionType);
		attrs.setSessionFlags(sessionFlags);
		attrs.setSessionCallback(callback);
		attrs.setCommonData(serializable);
		return createSession(attrs);
	}

	/**
	 * Use this method to open an existing session.
	 * 
	 * @param sessionAttributes
	 *            The session attributes. See
	 *            @ref SessionOpenAttributes for more information.
	 * @return The Session object that represents the existing session.
	 */
	public Session openSession(SessionOpenAttributes sessionAttributes)
		throws SoamException {
		// Opening passes no native attribute handle; only ID, flags and callback reach native.
		return nativeOpenSession(m_connection,
			sessionAttributes.getSessionId(),
			sessionAttributes.getSessionFlags(),
			sessionAttributes.getSessionCallback());
	}

	/**
	 * Use this method to open an existing session.
	 * 
	 * @param sessionId
	 *            The session ID. See @ref SessionOpenAttributes.setSessionId().
	 * @return The Session object that represents the existing session.
	 */
	public Session openSession(String sessionId) throws SoamException {
		SessionOpenAttributes attrs = new SessionOpenAttributes();
		attrs.setSessionId(sessionId);
		return openSession(attrs);
	}

	/**
	 * Use this method to open an existing session.
	 * 
	 * @param sessionId
	 *            The session ID. See @ref SessionOpenAttributes.setSessionId().
	 * @param sessionFlags
	 *            The session flags. See @ref SessionOpenAttributes.setSessionFlags().
	 * @return The Session object that represents the existing session.
	 */
	public Session openSession(String sessionId, long sessionFlags)
		throws SoamException {
		SessionOpenAttributes attrs = new SessionOpenAttributes();
		attrs.setSessionId(sessionId);
		attrs.setSessionFlags(sessionFlags);
		return openSession(attrs);
	}

	/**
	 * Use this method to open an existing session.
	 * 
	 * @param sessionId
	 *            The session ID. See SessionOpenAttributes.setSessionId().
	 * @param sessionFlags
	 *            The session flags. See SessionOpenAttributes.setSessionFlags().
	 * @param callback
	 *            The application session callback. See SessionOpenAttributes.setSessionCallback().
	 * @return The Session object that represents the existing session.
	 */
	public Session openSession(String sessionId, long sessionFlags,
		SessionCallback callback)
		throws SoamException {
		SessionOpenAttributes attrs = new SessionOpenAttributes();
		attrs.setSessionId(sessionId);
		attrs.setSessionFlags(sessionFlags);
		attrs.setSessionCallback(callback);
		return openSession(attrs);
	}

	/**
	 * This method is used to close this Connection.
	 * 
	 * @see com.platform.symphony.soam.Connection#close()
	 */
	public void close() throws SoamException {
		// The connection is closed before the callback is freed; calling close again repeats
		// nativeClose, while the callback check below prevents a second free.
		nativeClose(m_connection);
		
		// If we own the security callback pointer, free it once the
		// connection has been closed.
		synchronized (this) {
			// Zeroing under the lock ensures the callback is freed at most once, even when close
			// is also reached through finalize.
			if (this.m_isCppCbObjectOwner && this.m_securityCallback != 0) {
				nativeFreeCallback(m_securityCallback);
				m_securityCallback = 0;
			}
		}
		
	}

	// Private data members
	private long m_connection;
	private boolean m_isCppObjectOwner;
	private long m_securityCallback;
	private boolean m_isCppCbObjectOwner;
	private String m_id;
	private volatile boolean m_haveId;

	// Private native method declarations.
	private native String nativeGetId(long connection)
		throws SoamException;

	private native Session nativeCreateSession(long connection,
		String sessionName, String sessionType, long sessionFlags,
		SessionCallback callback, Message message, long attributes, long collection)
		throws SoamException;

	private native Session nativeCreateSessionSerializable(long connection,
		String sessionName, String sessionType, long sessionFlags,
		SessionCallback callback, byte[] data, long attributes, long collection)
		throws SoamException;
	
	private native void nativeFreeCallback(long callback)
	    throws SoamException;
	
	private native void nativeFinalize(long connection)
		throws SoamException;

	private native void nativeClose(long connection)
		throws SoamException;
	
	private native Session nativeOpenSession(long connection, String sessionId, long sessionFlags,
	    SessionCallback callback)
	    throws SoamException;
	
}
