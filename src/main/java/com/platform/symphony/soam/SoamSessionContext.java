package com.platform.symphony.soam;

/**
 * The <code>SoamSessionContext</code> provides an implementation of the
 * <code>SessionContext</code> interface to
 * contain data that pertains to a session.
 */
class SoamSessionContext implements SessionContext{

	/**
	 * isCppScObjectOwner decides whether finalize deletes the native session context.
	 */
	SoamSessionContext(long sessionContext, boolean isCppScObjectOwner){
		
		m_sessionContext = sessionContext;
		m_isCppScObjectOwner = isCppScObjectOwner;
		m_haveId = false;
		m_id = null;
	
	}

	/**
	 * Provides a hook for the <code>Object.finalize</code> method.
	 * This method ensures all internally allocated resources are 
	 * freed before the  <code>SoamSessionContext</code>
	 * instance is garbage collected by the JVM. This allows the
	 * user to release resources used by <code>SoamSessionContext</code>
	 * in a timely manner.
	 */
	protected synchronized void finalize() throws Throwable{
		
		try{
		
			try{
			
				if(m_isCppScObjectOwner){
				
					// The native context is deleted only when owned, and the handle is then
					// zeroed.
					nativeDeleteSessionContext(m_sessionContext);

					m_sessionContext = 0L;
				
				}
			
			} finally{
			
				super.finalize();
			
			}
		
		} catch (Throwable e){
			// errors during finalization are ignored
		}
	}

	public String getSessionId() throws SoamException{

		// This uses the same double-checked caching as SoamSession.getId. A null id is cached, and
		// a throwing native call is retried next time.
		if (! m_haveId){

			synchronized(this){

				if (! m_haveId){

					m_id = nativeGetSessionId(m_sessionContext);
					m_haveId = true;

				}
			}

		}

		return m_id;
		
	}

	public void populateCommonData(Message message) throws SoamException{
		
		nativePopulateCommonData(m_sessionContext, message);
	
	}
	
	public Object getCommonData() throws SoamException{
		
		// Common data arrives as bytes and is Java-deserialized here. A null array, or a class
		// missing from the classpath, both end as SoamException from deserialize.
		byte[] bytes = nativeGetCommonDataBytes(m_sessionContext);
		
		return SoamInternalUtils.deserialize(bytes);
	
	}
	
	public void discardCommonData() throws SoamException{
		
		nativeDiscardCommonData(m_sessionContext);
	
	}
		
	public boolean isUpdated(int controlCode) throws SoamException{
		
		return nativeIsUpdated(m_sessionContext, controlCode);
	
	}

	private long m_sessionContext;
	private boolean m_isCppScObjectOwner;
	private String m_id;
	/**
	 * The flag is volatile so the unsynchronized first check in getSessionId sees m_id once the
	 * flag is true.
	 */
	private volatile boolean m_haveId;
	
	private native String nativeGetSessionId(long sessionContext) throws SoamException;
	private native void nativePopulateCommonData(long sessionContext, Message message) throws SoamException;
	private native byte[] nativeGetCommonDataBytes(long sessionContext) throws SoamException;
	private native void nativeDiscardCommonData(long sessionContext) throws SoamException;
	private native void nativeDeleteSessionContext(long sessionContext) throws SoamException;
	private native boolean nativeIsUpdated(long sessionContext, int controlCode) throws SoamException;
	
}
