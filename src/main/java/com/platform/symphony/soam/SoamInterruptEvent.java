package com.platform.symphony.soam;

/**
 * The <code>SoamInterruptEvent</code> provides a SoamApi implementation of the 
 * <code>InterruptEvent</code> interface and represents
 * an asynchronous event received by a Symphony Service, such as a
 * session stopping or being closed by the end-user. 
 */
class SoamInterruptEvent implements InterruptEvent{
	
	/**
	 * Both fields are set only in this constructor and never change afterwards.
	 */
	SoamInterruptEvent(long gracePeriod, int eventCode){
		m_gracePeriod = gracePeriod;
		m_eventCode = eventCode;
	}
	
	/**
	 * Get the event code of this interrupt event. 
	 */	
	public int getInterruptEventCode(){
		
		return m_eventCode;
	
	}
	/**
	 * Get the grace period of this interrupt event. 
	 */	
	public long getInterruptGracePeriod(){
		
		return m_gracePeriod;
	
	}

	private long m_gracePeriod;
	private int m_eventCode;
}
