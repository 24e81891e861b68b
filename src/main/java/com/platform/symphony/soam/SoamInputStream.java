package com.platform.symphony.soam;

/**
 * The <code>SoamInputStream</code> provides an implementation of the 
 * <code>InputStream</code> interface and enables
 * an application to retrieve primitive types and <code>String</code> 
 * data from the stream.
 */
class SoamInputStream implements InputStream{

	/**
	 * m_stream is a native handle. isCppObjectOwner decides whether this object frees it. When
	 * false, finalize leaves the native stream alone.
	 */
	SoamInputStream(long stream, boolean isCppObjectOwner){
		m_stream = stream;
		m_isCppObjectOwner = isCppObjectOwner;
	}

	/**
	 * Provides a hook for the <code>Object.finalize</code> method.
	 * This method ensures all internally allocated resources are 
	 * freed before the  <code>SoamInputStream</code>
	 * instance is garbage collected by the JVM. This allows the
	 * user to release resources used by <code>SoamInputStream</code>
	 * in a timely manner.
	 */
	protected synchronized void finalize() throws Throwable{
		
		try{
		
			try{
			
				if(m_isCppObjectOwner){
				
					// The native stream is freed only when this object owns it.
					nativeFinalize(m_stream);

					// The handle is zeroed after the native free so this object no longer holds
					// the freed address.
					m_stream = 0L;
				
				}
			
			} finally{
			
				// super.finalize runs in finally, so it is reached even when the native free
				// throws. The outer catch then swallows that failure.
				super.finalize();
			
			}
		
		} catch (Throwable e){
			// errors during finalization are ignored
		}
	}
	
	/**
	 * Reads a Short value from message.
	 * @return a Short value from message
	 * @throw Exception If there is an error reading from this stream, a Exception is thrown.
	 */		
	public short readShort() throws SoamException{
		
		// Every read hands the stored handle straight to native code. No position or buffer is
		// kept on the Java side, so the native stream alone tracks what has been read.
		return nativeReadShort(m_stream);
	
	}
	/**
	 * Reads an Int value from message.
	 * @return an Int value from message
	 * @throw Exception If there is an error reading from this stream, a Exception is thrown.
	 */		
	public int readInt() throws SoamException{
		
		return nativeReadInt(m_stream);
	
	}
	/**
	 * Reads a Long value from message.
	 * @return a Long value from message
	 * @throw Exception If there is an error reading from this stream, a Exception is thrown.
	 */		
	public long readLong() throws SoamException{
		
		return nativeReadLong(m_stream);
	
	}
	/**
	 * Reads a Float value from message.
	 * @return a Float value from message
	 * @throw Exception If there is an error reading from this stream, a Exception is thrown.
	 */		
	public float readFloat() throws SoamException{
		
		return nativeReadFloat(m_stream);
	
	}
	/**
	 * Reads a Double value from message.
	 * @return a Double value from message
	 * @throw Exception If there is an error reading from this stream, a Exception is thrown.
	 */		
	public double readDouble() throws SoamException{
		
		return nativeReadDouble(m_stream);
	
	}
	/**
	 * Reads a Boolean value from message.
	 * @return a Boolean value from message
	 * @throw Exception If there is an error reading from this stream, a Exception is thrown.
	 */		
	public boolean readBoolean() throws SoamException{
		
		return nativeReadBoolean(m_stream);
	
	}
	/**
	 * Reads a Char value from message.
	 * @return a Char value from message
	 * @throw Exception If there is an error reading from this stream, a Exception is thrown.
	 */		
	public char readChar() throws SoamException{
		
		return nativeReadChar(m_stream);
	
	}
	/**
	 * Reads a String value from message.
	 * @return a String value from message
	 * @throw Exception If there is an error reading from this stream, a Exception is thrown.
	 */		
	public String readString() throws SoamException{
		
		return nativeReadString(m_stream);
	
	}
	/**
	 * Reads an array of primitive bytes from message.
	 * @return an array of primitive bytes from message
	 * @throw Exception If there is an error reading from this stream, a Exception is thrown.
	 */		
	public byte[] readByteArray() throws SoamException{
		
		return nativeReadByteArray(m_stream);
	
	}

	/**
	 * This is zero after an owning finalize, and otherwise the handle given to the constructor.
	 */
	private long m_stream;
	private boolean m_isCppObjectOwner;		

	// The native methods below read values from a native stream
	
	private native short nativeReadShort(long stream) throws SoamException;
	private native int nativeReadInt(long stream) throws SoamException;
	private native long nativeReadLong(long stream) throws SoamException;
	private native float nativeReadFloat(long stream) throws SoamException;
	private native double nativeReadDouble(long stream) throws SoamException;
	private native boolean nativeReadBoolean(long stream) throws SoamException;
	private native char nativeReadChar(long stream) throws SoamException;
	private native String nativeReadString(long stream) throws SoamException;
	private native byte[] nativeReadByteArray(long stream) throws SoamException;
	private native void nativeFinalize(long stream) throws SoamException;
	
}
