package com.platform.symphony.soam;

public class SoamCallbackWorkerThread
    extends
        Thread
{
    private native void nativeWaitForCallbackEvent(long callbackThreadSyncObject);
    private native void nativeProcessNextCallbackEvent(String callbackType, long callbackThreadSyncObject);
    
    public SoamCallbackWorkerThread(String callbackType)
    {
        // Daemon threads do not keep the JVM running if shutdown is never called.
        this.setDaemon(true);
        m_shutdown = false;
        m_callbackType = callbackType;
    }

    public void init(long threadSyncObject)
    {
        // Must be called before start, or run waits on a zero sync object.
        m_callbackThreadSyncObject = threadSyncObject;
    }
    
    public void run()
    {
        // Keep serving callbacks even after an exception.
        while (true) {
            // The outer loop restarts the inner loop after any Exception, so only the shutdown
            // flag ends the thread.
            try {
                // Infinite loop waiting for callbacks that require a
                // thread to process.
                while (true) {
                    // Blocks waiting on the C++ Callback Manager
                    nativeWaitForCallbackEvent(m_callbackThreadSyncObject);
                    
                    synchronized (this) {
                        // The flag is checked after each wakeup, under the same lock that shutdown
                        // uses, so the change becomes visible to this thread.
                        if (m_shutdown) {
                            // time to shutdown
                            return;
                        }
                    } 

                    // Ask the C++ Callback Manager to process the next callback
                    nativeProcessNextCallbackEvent(m_callbackType, m_callbackThreadSyncObject);
                }
            }
            catch (Exception e) {
            }
        }
    }
    
    public void shutdown()
    {
        synchronized (this) {
            m_shutdown = true;
        }
    }

    // Private data members
    private boolean m_shutdown;
    private long m_callbackThreadSyncObject;
    private String m_callbackType;

}
