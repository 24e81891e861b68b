package com.platform.symphony.soam;

/**
 * An <code>InterruptEvent</code> represents an asynchronous event received by a
 * Service, such as a session stopping or being closed by the end-user.
 */
public interface InterruptEvent {

	/**
	 * Get the event code of this interrupt event.
	 */
	int getInterruptEventCode();

	/**
	 * Get the grace period of this interrupt event.
	 */
	long getInterruptGracePeriod();
}
