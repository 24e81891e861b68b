package com.platform.symphony.soam;

//
// Callback thread pool implementation class.
//
public class SoamCallbackThreadPool
{
	private native void nativeCreateCallbackManager(int numThreads, String callbackType) 
		throws SoamException;
	private native void nativeShutdownCallbackManager(String callbackType);
	private native long nativeGetNextSyncObj(String callbackType);
	
	public static String SessionCallbackType = "SessionCallbackType";
	public static String SecurityConnectionCallbackType = "SecurityConnectionCallbackType";
	public static String ServiceType = "ServiceType";
	public static String InterruptServiceType = "InterruptServiceType";
	
	/**
	 * The native callback manager is created before the worker threads; startup then gives each
	 * worker one sync object from that manager.
	 */
	public SoamCallbackThreadPool(int numThreads, String callbackType)
		throws SoamException
	{
		m_callbackType = callbackType;
		nativeCreateCallbackManager(numThreads, m_callbackType);
		m_threadPool = new SoamCallbackWorkerThread[numThreads];
		for (int i=0; i<m_threadPool.length; i++) {
			m_threadPool[i] = new SoamCallbackWorkerThread(m_callbackType);
		}
	}
	
	public void startup() 
	{
		for (int i=0; i < m_threadPool.length; i++) {
			// One sync object per worker, fetched in array order; startup must not run before this
			// constructor finishes.
			long syncObj = nativeGetNextSyncObj(m_callbackType);
			m_threadPool[i].init(syncObj);
			m_threadPool[i].start();
		}
	}
	
	public void shutdown()
	{
		try {
			// Tell the threads they can go now.
			for (int i=0; i < m_threadPool.length; i++) {
				// Shutdown is flagged before waking the workers, so every worker that wakes sees
				// the flag and returns.
				m_threadPool[i].shutdown();	
			} 

			// Tell the native callback manager to wake up the threads.
			nativeShutdownCallbackManager(m_callbackType);

			//
			// The threads will now see that they have been asked
			// to shutdown.
			//
			for (int i=0; i < m_threadPool.length; i++) {
				// Waits for every worker to exit; any exception, including interruption, ends the
				// wait quietly.
				m_threadPool[i].join();
			}
		}
		catch (Exception e) {
		}
	}
	
	// Private data members
	private boolean m_shutdown;
	private SoamCallbackWorkerThread[] m_threadPool;
	private String m_callbackType;
}
