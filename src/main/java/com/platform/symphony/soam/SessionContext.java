package com.platform.symphony.soam;

/**
 * A <code>SessionContext</code> contains data that pertains to a session, for
 * the service that serves it.
 */
public interface SessionContext {

	/**
	 * Returns the ID of the session.
	 */
	String getSessionId() throws SoamException;

	/**
	 * Populates a Message with the common data of the session.
	 * @param message the message to populate
	 */
	void populateCommonData(Message message) throws SoamException;

	/**
	 * Returns the common data of the session, given as a Serializable.
	 */
	Object getCommonData() throws SoamException;

	/**
	 * Discards the common data of the session.
	 */
	void discardCommonData() throws SoamException;

	/**
	 * Returns whether the latest update of the session changed what the bits name.
	 * @param controlCode bits of SessionUpdateTypes
	 */
	boolean isUpdated(int controlCode) throws SoamException;
}
