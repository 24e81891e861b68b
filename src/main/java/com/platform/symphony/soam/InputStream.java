package com.platform.symphony.soam;

/**
 * An <code>InputStream</code> enables an application to retrieve primitive types
 * and <code>String</code> data from a message.
 */
public interface InputStream {

	/**
	 * Reads a Short value from message.
	 * @return a Short value from message
	 */
	short readShort() throws SoamException;

	/**
	 * Reads an Int value from message.
	 * @return an Int value from message
	 */
	int readInt() throws SoamException;

	/**
	 * Reads a Long value from message.
	 * @return a Long value from message
	 */
	long readLong() throws SoamException;

	/**
	 * Reads a Float value from message.
	 * @return a Float value from message
	 */
	float readFloat() throws SoamException;

	/**
	 * Reads a Double value from message.
	 * @return a Double value from message
	 */
	double readDouble() throws SoamException;

	/**
	 * Reads a Boolean value from message.
	 * @return a Boolean value from message
	 */
	boolean readBoolean() throws SoamException;

	/**
	 * Reads a Char value from message.
	 * @return a Char value from message
	 */
	char readChar() throws SoamException;

	/**
	 * Reads a String value from message.
	 * @return a String value from message
	 */
	String readString() throws SoamException;

	/**
	 * Reads an array of primitive bytes from message.
	 * @return an array of primitive bytes from message
	 */
	byte[] readByteArray() throws SoamException;
}
