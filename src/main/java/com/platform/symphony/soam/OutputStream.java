package com.platform.symphony.soam;

/**
 * An <code>OutputStream</code> enables an application to write primitive types
 * and <code>String</code> data to a message.
 */
public interface OutputStream {

	/**
	 * Writes a Short value to message.
	 * @param value of the Short type
	 */
	void writeShort(short value) throws SoamException;

	/**
	 * Writes an Int value to message.
	 * @param value of the Int type
	 */
	void writeInt(int value) throws SoamException;

	/**
	 * Writes a Long value to message.
	 * @param value of the Long type
	 */
	void writeLong(long value) throws SoamException;

	/**
	 * Writes a Float value to message.
	 * @param value of the Float type
	 */
	void writeFloat(float value) throws SoamException;

	/**
	 * Writes a Double value to message.
	 * @param value of the Double type
	 */
	void writeDouble(double value) throws SoamException;

	/**
	 * Writes a Boolean value to message.
	 * @param value of the Boolean type
	 */
	void writeBoolean(boolean value) throws SoamException;

	/**
	 * Writes a Char value to message.
	 * @param value of the Char type
	 */
	void writeChar(char value) throws SoamException;

	/**
	 * Writes a String value to message.
	 * @param value of the String type
	 */
	void writeString(String value) throws SoamException;

	/**
	 * Writes an array of primitive bytes to message.
	 * @param value of the byte type
	 * @param index starting index of message
	 * @param count count of array of primitive bytes
	 */
	void writeByteArray(byte[] value, int index, int count) throws SoamException;
}
