package com.platform.symphony.soam;

/**
 * A <code>ConnectionSecurityCallback</code> is asked for the credentials of the user that a
 * connection runs as.
 */
public interface ConnectionSecurityCallback {

	/**
	 * Returns the name of the user that the connection runs as.
	 * @return the user name
	 * @throws SoamException on error
	 */
	String getUserName() throws SoamException;
}
