package com.platform.symphony.soam;

/**
 * Contains bit flags used to indicate the type of update to perform on a session.
 */
public final class SessionUpdateTypes {
    
    /**
     * Common data update.
     */
    public  static final int COMMON_DATA = 0x1;
}
