package com.platform.symphony.soam;

/**
 * The <code>SoamFactory</code> provides a set of static methods to manage 
 * the initialization, uninitialization and connection to the Symphony
 * cluster. The initialize method is intended to initialize the Symphony native API.
 * This should be called before any other method in this API is invoked. Once your application
 * no longer needs the API, the uninitialize method should be called to adequately clean up
 * resources used by the SOAM API. The <code>connect</code> methods are intended to provide a client 
 * application with a connection that can be used to access the Symphony cluster.
 * A Connection is returned, through which a client can create sessions.
 */
public class SoamFactory {

	/**
	 * <code>Handle</code> to an <code>SoamCallbackThreadPool</code> for processing 
	 * session callbacks.
	 */
	private static SoamCallbackThreadPool m_sessionCallbackThreadPool = null;

	/**
	 * <code>Handle</code> to an <code>SoamCallbackThreadPool</code> for processing 
	 * Connection security callbacks.
	 */	
	private static SoamCallbackThreadPool m_securityCallbackThreadPool = null;

	//macros for the API version
	private final static String SYM_MAJOR_VERSION = "5";
	/**
	 * These three constants make up the native library name built in the static block. With the
	 * values here the first name tried is jnativesoamapi_5.1.0.
	 */
	private final static String SYM_MINOR_VERSION = "1";
	private final static String SYM_FIX_VERSION = "0";
	
	static {
		/*
		 * Load the jnativesoamapi shared library. The 32-bit name is tried first;
		 * if that fails, the 64-bit name (with the "_64" suffix) is tried.
		 */
		//jnativesoamapi shared library - needed by SoamApi class and all subclasses
		StringBuffer libraryName = new StringBuffer(32);
		// System.loadLibrary maps this bare name to the platform file name. For example, on Linux
		// it looks for libjnativesoamapi_5.1.0.so on java.library.path.
		libraryName.append("jnativesoamapi_" );
		libraryName.append(SYM_MAJOR_VERSION );
		libraryName.append(".");
		libraryName.append(SYM_MINOR_VERSION );
		libraryName.append(".");
		libraryName.append(SYM_FIX_VERSION );
		// for 32-bit OS :
		try{
			System.loadLibrary(libraryName.toString());
		}catch (UnsatisfiedLinkError e) {
			// for 64-bit OS :
			StringBuffer libraryName64 = new StringBuffer(libraryName.toString());
			// The fallback name is the first name plus "_64", for example jnativesoamapi_5.1.0_64.
			// It is tried only after the first load has failed.
			libraryName64.append("_64"); 							
			try{
				System.loadLibrary(libraryName64.toString());
			}catch (UnsatisfiedLinkError u) {
				StringBuffer message = new StringBuffer(128); 
	            message.append("The Symphony API could not complete its static initialization "); 
	            message.append("because it was unable to load some of its dependencies."); 
	            message.append(" An attempt was made to load both the 32-bit version (");
	            message.append(libraryName);
	            message.append(") and the 64-bit version ("); 
	            message.append(libraryName64);
	            message.append(") of its dependent libraries. "); 
	            message.append("In most cases, failure to load both of these libraries is a "); 
	            message.append("symptom of an incorrectly configured environment. Ensure "); 
	            message.append("your environment is configured correctly."); 
	            // Throwing from the static initializer fails class initialization. Later uses of
	            // SoamFactory in the same JVM then get NoClassDefFoundError, not this message, so
	            // this message appears only once.
	            throw new UnsatisfiedLinkError(message.toString());
			}   					
		}    
	}

	/**
	 * Initializes the Symphony MS runtime library and SoamFactory interface's 
	 * internal data structures and acquires some resources that must be available before
	 * the SoamFactory can be utilized. Other methods within the SoamFactory class
	 * are tightly tied to this method, and will not work properly if this method is not
	 * called in advance. As a result, an application must call this method before
	 * any other methods within the SoamFactory class.
	 * @throws SoamException SoamException if the provided environment setup does not properly
	 * point to the Symphony runtime libraries and configuration files that are needed to initialize
	 * the Api, a SoamException will be thrown.
	 */
	public static void initialize() throws SoamException {
		
		// Native initialization runs before any callback pool is created. If it throws, no
		// callback threads are started. It runs on every call, even when both pools already exist.
		SoamFactory.nativeInitialize();
		
		// Spin up background thread to manage non-security callbacks (e.g. for Services and Client Users)
		
		if( m_sessionCallbackThreadPool == null ) {
			// The null check is repeated under the class lock, so callers racing here create and
			// start only one session pool.
			synchronized (SoamFactory.class) {
				if( m_sessionCallbackThreadPool == null ) {
					// Create the thread pool instance
					m_sessionCallbackThreadPool = new SoamCallbackThreadPool( 1 /* number of threads */,
							SoamCallbackThreadPool.SessionCallbackType );
					
					// Start the thread pool
					m_sessionCallbackThreadPool.startup();
				}
			}
		}
		
		// Spin up background thread to manage security callbacks
		if( m_securityCallbackThreadPool == null ) {
			// This uses the same pattern as the session pool, but with one thread of the
			// security-connection callback type.
			synchronized (SoamFactory.class) {
				if( m_securityCallbackThreadPool == null ) {
					// Create the thread pool instance
					m_securityCallbackThreadPool = new SoamCallbackThreadPool( 1 /* number of threads */,
							SoamCallbackThreadPool.SecurityConnectionCallbackType );
					// Start the thread pool
					m_securityCallbackThreadPool.startup();
				}
			}
		}
	}

	/**
	 * Uninitializes the Symphony MS runtime library and SoamFactory's 
	 * internal data structures and frees resources that are no longer needed. After this
	 * method is called, applications must refrain from any uses
	 * of the SoamApi (such as creating new objects from that class or invoking any other methods.) 
	 */	
	public static void uninitialize(){
		
		// Native uninitialization runs before the pools are shut down. The pool fields keep their
		// references afterwards, and initialize() creates pools only while a field is null.
		SoamFactory.nativeUninitialize();
		
		synchronized(SoamFactory.class) {		
			
			if ( m_sessionCallbackThreadPool != null ){
				
				m_sessionCallbackThreadPool.shutdown();
			
			}
			if( m_securityCallbackThreadPool != null ) {
			
				m_securityCallbackThreadPool.shutdown();
			
			}
		}		

	}	
	
	/**
	 * Creates a new connection to the Symphony cluster that is set up in the 
	 * platform configuration file.
	 * @param consumerId Null or an empty string must be entered to preserve support for multiple connection objects.
	 * @return the new connection
	 */
	public static Connection connect(String consumerId) throws SoamException{
		
		// This is the same native connect as the two-argument overload, with no security callback.
		return nativeConnect(consumerId, null);
	
	}
	
	/**
	 * Creates a new connection to the Symphony cluster that is set up in the 
	 * platform configuration file and allows the programmer to specify a security
	 * callback handler. 
	 * @param consumerId Null or an empty string must be entered to preserve support for multiple connection objects.
	 * @param callback the object that implements the ConnectionSecurityCallback class which prompts for user authentication.
	 * @return the new connection
	 */
	public static Connection connect(String consumerId, ConnectionSecurityCallback callback) throws SoamException{
		
		return nativeConnect(consumerId, callback);
	
	}
	
	/**
	 * Creates a selective connection to the Symphony cluster that is set up in the
	 * platform configuration file, restricted by the given selection criteria.
	 * @param consumerId Null or an empty string must be entered to preserve support for multiple connection objects.
	 * @param selectionCriteria filter to select only service instances belonging to session
	 * @return the new connection
	 */
	public static Connection connect(String consumerId, String selectionCriteria) throws SoamException{
		
		// Supplying selection criteria routes to the selective native connect, not nativeConnect.
		return nativeSelectiveConnect(consumerId, selectionCriteria, null);

	}
	
	/**
	 * Creates a selective connection to the Symphony cluster that is set up in the 
	 * platform configuration file, restricted by the given selection criteria, and
	 * allows the programmer to specify a security callback handler. 
	 * @param consumerId Null or an empty string must be entered to preserve support for multiple connection objects.
	 * @param selectionCriteria filter to select only service instances belonging to session
	 * @param callback the object that implements the ConnectionSecurityCallback class which prompts for user authentication.
	 * @return the new connection
	 */
	public static Connection connect(String consumerId, String selectionCriteria, ConnectionSecurityCallback callback) throws SoamException{
		
		return nativeSelectiveConnect(consumerId, selectionCriteria, callback);

	}

	/**
	 * These are implemented in the library loaded by the static block. The class cannot be used
	 * until that load succeeds, so these are never reached without it.
	 */
	private static native void nativeInitialize() throws SoamException;
	private static native void nativeUninitialize();
	private static native Connection nativeConnect(String consumerId, ConnectionSecurityCallback callback) throws SoamException;
	private static native Connection nativeSelectiveConnect(String consumerId, String selectionCriteria, ConnectionSecurityCallback callback) throws SoamException;

	/**
	 * The private constructor blocks instantiation, since every member is static.
	 */
	private SoamFactory(){
	}

}
