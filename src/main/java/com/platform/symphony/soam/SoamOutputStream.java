package com.platform.symphony.soam;

/**
 * The <code>SoamOutputStream</code> provides an implementation of the 
 * <code>OutputStream</code> interface and enables
 * an application to write primitive types and <code>String</code>
 * data to the stream.
 */
class SoamOutputStream implements OutputStream{

	/**
	 * m_stream is a native handle. isCppObjectOwner decides whether finalize frees it. When false,
	 * the native stream is left alone.
	 */
	SoamOutputStream(long stream, boolean isCppObjectOwner){
		m_stream = stream;
		m_isCppObjectOwner = isCppObjectOwner;
	}

	/**
	 * Provides a hook for the <code>Object.finalize</code> method.
	 * This method ensures all internally allocated resources are 
	 * freed before the <code>SoamOutputStream</code>
	 * instance is garbage collected by the JVM. This allows the
	 * user to release resources used by <code>SoamOutputStream</code>
	 * in a timely manner.
	 */
	protected synchronized void finalize() throws Throwable{
		
		try{
		
			try{
			
				if(m_isCppObjectOwner){
				
					nativeFinalize(m_stream);

					// The handle is zeroed after the native free so this object no longer holds
					// the freed address.
					m_stream = 0L;
				
				}
			
			} finally{
			
				// super.finalize runs in finally, so it is reached even if the native free throws.
				// The outer catch swallows that.
				super.finalize();
			
			}
		
		} catch (Throwable e){
			// errors during finalization are ignored
		}
	}
	/**
	 * Writes a Short value to message.
	 * @param value of the Short type
	 * @throw Exception If an I/O error occurs, a io Exception is thrown.
	 */		
	public void writeShort(short value) throws SoamException{
		
		// Each write method picks the nativeWrite overload by its parameter's Java type. Changing
		// a parameter type here quietly switches which native writer is called.
		nativeWrite(m_stream, value);
	
	}
	/**
	 * Writes an Int value to message.
	 * @param value of the Int type
	 * @throw Exception If an I/O error occurs, a io Exception is thrown.
	 */		
	public void writeInt(int value) throws SoamException{
		
		nativeWrite(m_stream, value);
	
	}
	/**
	 * Writes a Long value to message.
	 * @param value of the Long type
	 * @throw Exception If an I/O error occurs, a io Exception is thrown.
	 */		
	public void writeLong(long value) throws SoamException{
		
		nativeWrite(m_stream, value);
	
	}
	/**
	 * Writes a Float value to message.
	 * @param value of the Float type
	 * @throw Exception If an I/O error occurs, a io Exception is thrown.
	 */		
	public void writeFloat(float value) throws SoamException{
		
		nativeWrite(m_stream, value);
	
	}
	/**
	 * Writes a Double value to message.
	 * @param value of the Double type
	 * @throw Exception If an I/O error occurs, a io Exception is thrown.
	 */		
	public void writeDouble(double value) throws SoamException{
		
		nativeWrite(m_stream, value);
	
	}
	/**
	 * Writes a Boolean value to message.
	 * @param value of the Boolean type
	 * @throw Exception If an I/O error occurs, a io Exception is thrown.
	 */		
	public void writeBoolean(boolean value) throws SoamException{
		
		nativeWrite(m_stream, value);
	
	}
	/**
	 * Writes a Char value to message.
	 * @param value of the Char type
	 * @throw Exception If an I/O error occurs, a io Exception is thrown.
	 */		
	public void writeChar(char value) throws SoamException{
		
		nativeWrite(m_stream, value);
	
	}
	/**
	 * Writes a String value to message.
	 * @param value of the String type
	 * @throw Exception If an I/O error occurs, a io Exception is thrown.
	 */		
	public void writeString(String value) throws SoamException{
		
		nativeWrite(m_stream, value);
	
	}
	/**
	 * Writes an array of primitive bytes to message.
	 * @param value of the byte type
	 * @param index starting index of message
	 * @param count count of array of primitive bytes
	 * @throw Exception If an I/O error occurs, a io Exception is thrown.
	 */		
	public void writeByteArray(byte[] value, int index, int count) throws SoamException{
		
		// The array, index and count are passed to native code unchanged. No range check is made
		// in Java.
		nativeWriteBytes(m_stream, value, index, count);
	
	}

	private long m_stream;
	private boolean m_isCppObjectOwner;		

	private native void nativeWrite(long stream, short value) throws SoamException;
	private native void nativeWrite(long stream, int value) throws SoamException;
	private native void nativeWrite(long stream, long value) throws SoamException;
	private native void nativeWrite(long stream, float value) throws SoamException;
	private native void nativeWrite(long stream, double value) throws SoamException;
	private native void nativeWrite(long stream, boolean value) throws SoamException;
	private native void nativeWrite(long stream, char value) throws SoamException;
	private native void nativeWrite(long stream, String value) throws SoamException;
	private native void nativeWriteBytes(long stream, byte[] value, int index, int count) throws SoamException;
	private native void nativeFinalize(long stream) throws SoamException;
	
}
