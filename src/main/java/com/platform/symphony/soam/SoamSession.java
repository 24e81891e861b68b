package com.platform.symphony.soam;

import java.io.Serializable;

/**
 * The <code>SoamSession</code> provides an implementation of the
 * <code>Session</code> interface for session based services. 
 * Task inputs are sent through the session, and each one is identified
 * by the <code>TaskInputHandle</code> that is returned; task outputs are
 * fetched from the session.
 * 
 * An application acquires an instance of the class (which implements this interface) 
 * through a valid Connection.
 */
class SoamSession implements Session{
	
	/**
	 * -1 is passed with the infinite flag true. The timed overloads pass the caller's timeout with
	 * the flag false.
	 */
	private static final int TIMEOUT_INFINITE = -1;

	/**
	 * Intended for use with this Session class only.
	 */
	SoamSession(long session, boolean isCppObjectOwner, long sessionCallback, boolean isCppCbObjectOwner){
		// The session and its callback have separate ownership flags. Either can be owned here
		// without the other.
		m_session = session;
		m_sessionCallback = sessionCallback;
		m_isCppObjectOwner = isCppObjectOwner;
		m_isCppCbObjectOwner = isCppCbObjectOwner;
		m_id = null;
		m_haveId = false;
	}
	
	/**
	 * Provides a hook for the <code>Object.finalize</code> method.
     * This method ensures all internally allocated resources are 
	 * freed before the <code>Session</code> instance is garbage collected by
	 * the JVM.  This allows the  user to release resources used by 
	 * <code>Session</code> in a timely manner.
	 */
	protected synchronized void finalize() throws Throwable{
		
		try{
		
			try{
			
				// Ensure that the session is closed before finalizing.
			
				close();
			
				// close() has already run at this point, so the session is closed before its
				// handle is freed. If close throws, the native free is skipped, but super.finalize
				// still runs.
				if(m_isCppObjectOwner){
				
					nativeFinalize(m_session);

					m_session = 0L;
				
				}
			
			} finally{
			
				super.finalize();
			
			}
		
		} catch (Throwable e){
			// errors during finalization are ignored
		}
	}

	public String getId() throws SoamException{

		// This is double-checked caching on the volatile m_haveId. A null id is cached too, and a
		// throwing native call leaves the flag false so the next call retries.
		if (! m_haveId){

			synchronized(this){

				if (! m_haveId){

					m_id = nativeGetId(m_session);
					m_haveId = true;

				}
			}
		}

		return m_id;

	}
	
	public TaskInputHandle sendTaskInput(TaskSubmissionAttributes attrs) throws SoamException{
		
		// if there is a serializable request object, then we had better serialize it
		
		Serializable s = attrs.getTaskInputObject();
		Message m = attrs.getTaskInputMessage();
		// addReference happens before the send. It still happens when serialization below throws.
		attrs.addReference();

		// An object input takes priority. When one is set, any Message in attrs is ignored and the
		// object is sent as Java-serialized bytes.
		if(s == null){
		
			return nativeSendTaskInput(m_session, m, attrs.getPriorityTask(), attrs.getNamedAttributes(), attrs.getResourceAttributeCollection());
		
		} else{
		
			// Serialization failures surface as SoamException before anything reaches the session.
			byte[] b = SoamInternalUtils.serialize(s);
			
			return nativeSendTaskInputBytes(m_session, b, attrs.getPriorityTask(), attrs.getNamedAttributes(), attrs.getResourceAttributeCollection() );

		}
	}
	
	public TaskInputHandle sendTaskInput(Serializable request) throws SoamException{
		
		TaskSubmissionAttributes attrs = new TaskSubmissionAttributes();

		attrs.setTaskInput(request);

		return sendTaskInput(attrs);

	}

	public TaskInputHandle sendTaskInput( Message request) throws SoamException{
		
		TaskSubmissionAttributes attrs = new TaskSubmissionAttributes();

		attrs.setTaskInput(request);

		return sendTaskInput(attrs);

	}
	
	public TaskInputHandle sendTaskInput(Serializable request, boolean isPriorityTask) throws SoamException{
	
		TaskSubmissionAttributes attrs = new TaskSubmissionAttributes();

		attrs.setTaskInput(request);
		attrs.setPriorityTask(isPriorityTask);

		return sendTaskInput(attrs);

	}

	public TaskInputHandle sendTaskInput(Message request, boolean isPriorityTask) throws SoamException{
	
		TaskSubmissionAttributes attrs = new TaskSubmissionAttributes();

		attrs.setTaskInput(request);
		attrs.setPriorityTask(isPriorityTask);

		return sendTaskInput(attrs);

	}

	public EnumItems fetchTaskOutput(long taskId) throws SoamException{
		
		// With no timeout argument, the wait uses TIMEOUT_INFINITE with the infinite flag true.
		return nativeFetchTaskOutput(m_session, taskId, TIMEOUT_INFINITE, true);
	
	}

	public EnumItems fetchTaskOutput(long taskId, int timeout) throws SoamException{
		
		// A caller-supplied timeout is always passed with the infinite flag false, whatever its
		// value.
		return nativeFetchTaskOutput(m_session, taskId, timeout, false);
	
	}

	public EnumItems fetchTaskOutput(TaskOutputFilter filter) throws SoamException{
		
		if(filter == null) {
			
			// A null filter is handed to native code to raise the invalid-filter SoamException.
			nativeThrowInvalidFilterException();
		
		}
		
		return nativeFetchTaskOutput(m_session, filter.getFilter(), filter.getNamedAttributes(), TIMEOUT_INFINITE, true );

	}

	public EnumItems fetchTaskOutput(TaskOutputFilter filter, int timeout) throws SoamException{
		
		if(filter == null) {
			
			nativeThrowInvalidFilterException();
		
		}
		
		return nativeFetchTaskOutput(m_session, filter.getFilter(), filter.getNamedAttributes(), timeout, false);
	
	}
	

	public void close() throws SoamException{

		// The no-argument close passes session flags 1L.
		close(1L);
	
	}

	public void close(long sessionFlags) throws SoamException{
		
		// The session is closed natively before its callback is freed. Only the callback handle is
		// cleared here. m_session stays set, so finalize calls close again before freeing it.
		nativeClose(m_session, sessionFlags);
		
		if( m_isCppCbObjectOwner ){

			// The callback is freed only when this object owns it.
			synchronized( this ) { // Ensure the following chunk is mutually exclusive in Java-ish terms

				if( m_sessionCallback != 0 ) {

					nativeFreeCallback(m_sessionCallback);

					// Clear the handle so the native callback is freed only once.
					m_sessionCallback = 0L;
				}
			}    
		}
	}
	
	public void update(SessionUpdateAttributes attrs) throws SoamException{
	
		Serializable s = attrs.getCommonDataObject();
		Message m = attrs.getCommonDataMessage();
		long namedAttributes = attrs.getNamedAttributes();
		
		// As in sendTaskInput, a common-data object takes priority over a Message and is sent
		// serialized.
		if(s==null){
			
			nativeUpdateSession(m_session, m, namedAttributes);
		
		}
		else{
		
			byte[] b = SoamInternalUtils.serialize(s);
	
			nativeUpdateSessionSerializable(m_session, b, namedAttributes);
		
		}

	}

	public void updatePriority(int controlCode) throws SoamException{
		
		nativeUpdatePriority(m_session, controlCode);
	
	}
	
	// Native methods.
	
	private native String nativeGetId(long session) throws SoamException;
	private native TaskInputHandle nativeSendTaskInput(long session, Message data, boolean priority, long attributes, long collection) throws SoamException;
	private native TaskInputHandle nativeSendTaskInputBytes(long session, byte[] data, boolean priority, long attributes, long collection) throws SoamException;
	private native EnumItems nativeFetchTaskOutput(long session, long taskId, int timeout, boolean infinite) throws SoamException;
	private native void nativeThrowInvalidFilterException() throws SoamException;
	private native EnumItems nativeFetchTaskOutput(long session, long filter, long namedAttributes, int timeout, boolean infinite) throws SoamException;
	private native void nativeClose(long sessionHandle, long flags) throws SoamException;
	private native void nativeFreeCallback(long cbObjectHandle) throws SoamException;
	private native void nativeFinalize(long session) throws SoamException;
	private native void nativeUpdateSession(long session, Message commonData, long namedAttributes) throws SoamException;
	private native void nativeUpdateSessionSerializable(long session, byte[] commonData, long namedAttributes) throws SoamException;
	private native void nativeUpdatePriority(long session, int priority) throws SoamException;
	
	private long m_session;
	private long m_sessionCallback;
	private boolean m_isCppObjectOwner;
	private boolean m_isCppCbObjectOwner;
	private String m_id;
	private volatile boolean m_haveId;
}
