package com.platform.symphony.soam;

import java.io.Serializable;

/**
 * A <code>Connection</code> to the cluster, returned by <code>SoamFactory.connect</code>;
 * sessions are created and opened through it.
 */
public interface Connection {

	/**
	 * This method returns the secure identity of the user associated with this
	 * connection. The value is fetched once and then cached.
	 */
	String getId() throws SoamException;

	/**
	 * This method is used to create a session.
	 * @param sessionAttributes The session attributes. See @ref SessionCreationAttributes.
	 */
	Session createSession(SessionCreationAttributes sessionAttributes) throws SoamException;

	/**
	 * This method is used to create a session.
	 * @return A new Session object that represents the session that was just created.
	 */
	Session createSession() throws SoamException;

	/**
	 * This method is used to create a session.
	 * @param sessionName The session name. See @ref SessionCreationAttributes.setSessionName().
	 * @return A new Session object that represents the session that was just created.
	 */
	Session createSession(String sessionName) throws SoamException;

	/**
	 * Use this method to create a session.
	 * @param sessionName The session name. See @ref SessionCreationAttributes.setSessionName().
	 * @param sessionType The session type. See @ref SessionCreationAttributes.setSessionType().
	 * @return A new Session object that represents the session that was just created.
	 */
	Session createSession(String sessionName, String sessionType) throws SoamException;

	/**
	 * Use this method to create a new session.
	 * @param sessionName The session name. See @ref SessionCreationAttributes.setSessionName().
	 * @param sessionType The session type. See @ref SessionCreationAttributes.setSessionType().
	 * @param sessionFlags The session flags. See @ref SessionCreationAttributes.setSessionFlags().
	 * @return A new Session object that represents the session that was just created.
	 */
	Session createSession(String sessionName, String sessionType, long sessionFlags)
		throws SoamException;

	/**
	 * Use this method to create a new session.
	 * @param sessionName The session name. See @ref SessionCreationAttributes.setSessionName().
	 * @param sessionType The session type. See @ref SessionCreationAttributes.setSessionType().
	 * @param sessionFlags The session flags. See @ref SessionCreationAttributes.setSessionFlags().
	 * @param callback The application session callback. See SessionCreationAttributes.setSessionCallback().
	 * @return A new Session object that represents the session that was just created.
	 */
	Session createSession(String sessionName, String sessionType, long sessionFlags,
		SessionCallback callback) throws SoamException;

	/**
	 * Use this method to create a new session.
	 * @param sessionName The session name. See @ref SessionCreationAttributes.setSessionName().
	 * @param sessionType The session type. See @ref SessionCreationAttributes.setSessionType().
	 * @param sessionFlags The session flags. See @ref SessionCreationAttributes.setSessionFlags().
	 * @param callback The application session callback. See SessionCreationAttributes.setSessionCallback().
	 * @param message The session data, specified in a Message object. See SessionCreationAttributes.setCommonData().
	 * @return A new Session object that represents the session that was just created.
	 */
	Session createSession(String sessionName, String sessionType, long sessionFlags,
		SessionCallback callback, Message message) throws SoamException;

	/**
	 * Use this method to create a new session.
	 * @param sessionName The session name. See @ref SessionCreationAttributes.setSessionName().
	 * @param sessionType The session type. See @ref SessionCreationAttributes.setSessionType().
	 * @param sessionFlags The session flags. See @ref SessionCreationAttributes.setSessionFlags().
	 * @param callback The application session callback. See SessionCreationAttributes.setSessionCallback().
	 * @param serializable The session data, specified in a Java serializable type. See SessionCreationAttributes.setCommonData().
	 * @return A new Session object that represents the session that was just created.
	 */
	Session createSession(String sessionName, String sessionType, long sessionFlags,
		SessionCallback callback, Serializable serializable) throws SoamException;

	/**
	 * Use this method to open an existing session.
	 * @param sessionAttributes The session attributes. See @ref SessionOpenAttributes for more information.
	 * @return The Session object that represents the existing session.
	 */
	Session openSession(SessionOpenAttributes sessionAttributes) throws SoamException;

	/**
	 * Use this method to open an existing session.
	 * @param sessionId The session ID. See @ref SessionOpenAttributes.setSessionId().
	 * @return The Session object that represents the existing session.
	 */
	Session openSession(String sessionId) throws SoamException;

	/**
	 * Use this method to open an existing session.
	 * @param sessionId The session ID. See @ref SessionOpenAttributes.setSessionId().
	 * @param sessionFlags The session flags. See @ref SessionOpenAttributes.setSessionFlags().
	 * @return The Session object that represents the existing session.
	 */
	Session openSession(String sessionId, long sessionFlags) throws SoamException;

	/**
	 * Use this method to open an existing session.
	 * @param sessionId The session ID. See SessionOpenAttributes.setSessionId().
	 * @param sessionFlags The session flags. See SessionOpenAttributes.setSessionFlags().
	 * @param callback The application session callback. See SessionOpenAttributes.setSessionCallback().
	 * @return The Session object that represents the existing session.
	 */
	Session openSession(String sessionId, long sessionFlags, SessionCallback callback)
		throws SoamException;

	/**
	 * This method is used to close this Connection.
	 */
	void close() throws SoamException;
}
