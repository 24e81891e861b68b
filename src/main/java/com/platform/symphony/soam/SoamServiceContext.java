package com.platform.symphony.soam;

/**
 * The <code>SoamServiceContext</code> provides a SoamApi implementation of the 
 * <code>ServiceContext</code> interface and gives a running Symphony Service
 * access to information about its service instance. 
 */
class SoamServiceContext implements ServiceContext{

	/**
	 * All cached values start unset with their flags false. m_isCppObjectOwner decides whether
	 * finalize frees the native context.
	 */
	SoamServiceContext(long serviceContext, boolean isCppObjectOwner){
		
		m_serviceContext = serviceContext;
		m_isCppObjectOwner = isCppObjectOwner;
		m_haveName = false;
		m_serviceName = null;
		m_appName = null;
		m_haveAppName = false;
		m_consumerId = null;
		m_haveConsumerId = false;
		m_deployDir = null;
		m_haveDeployDir = false;
		m_logDir = null;
		m_haveLogDir = false;
	}

	/**
	 * Provides a hook for the <code>Object.finalize</code> method.
	 * This method ensures all internally allocated resources are 
	 * freed before the <code>SoamServiceContext</code>
	 * instance is garbage collected by the JVM. This allows the
	 * user to release resources used by <code>SoamServiceContext</code>
	 * in a timely manner.
	 */
	protected synchronized void finalize() throws Throwable{
		
		try{
		
			try{
			
				if(m_isCppObjectOwner){
				
					// The native context is freed only when this object owns it, and the handle is
					// then zeroed.
					nativeFinalize(m_serviceContext);

					m_serviceContext = 0L;
				
				}
			
			} finally{
			
				super.finalize();
			
			}
		
		} catch (Throwable e){
			// errors during finalization are ignored
		}
	}
	
	/**
	 * Returns the service name of this service context. The service name will be cached to increase performance.
	 * @return the name of the service associated with this context.
	 * @throws SoamException 
	 */	
	public String getServiceName() throws SoamException{
		// The flag is volatile and is written after the value, so a thread that sees it true also
		// sees the cached name. A null result is cached too, because the flag, not the value,
		// marks it as fetched.
		if (! m_haveName){
			synchronized(this){
				if (! m_haveName){
					// If the native call throws, the flag stays false and the next call tries
					// again.
					m_serviceName = nativeGetServiceName(m_serviceContext);
					m_haveName = true;
				}
			}
		}

		return m_serviceName;
	}
	
	/**
	 * Returns the last interrupt event information received by service. This method can only
	 * be invoked from the ServiceContainer code, and cannot be invoked from
	 * service code.
	 * @return the interrupt event that was received or null if none have been
	 * received by the service instance container.
	 * @throws SoamException 
	 */	
	public InterruptEvent getLastInterruptEvent() throws SoamException{
		
		// This is not cached: every call queries native code again.
		return nativeGetLastInterruptEvent(m_serviceContext);
	
	}
	
	/**
	 * Sets the control code that is returned to the control channel. This is
	 * used to change the default behavior when certain events occur, such as
	 * when the service is suspended or when a grace period expires. This method can only be invoked from
	 * the ServiceContainer code, and cannot be invoked from
	 * service code.
	 * @param code the new control code to be set.
	 */	
	public void setControlCode(int code) throws SoamException{
		
		 nativeSetControlCode(m_serviceContext, code);
	
	}
	
	/**
	 * Returns the name of the application that this service context represents. The application name will be cached to increase performance.
	 * @return the name of the application associated with this context.
	 * @throws SoamException 
	 */	
	public String getApplicationName() throws SoamException{
		// This uses the same caching as getServiceName. A null application name is also cached.
		if (! m_haveAppName){
			synchronized(this){
				if (! m_haveAppName){
					m_appName = nativeGetApplicationName(m_serviceContext);
					m_haveAppName = true;
				}
			}
		}
		return m_appName;
	}
	
	/**
	 * Returns the name of the consumer that this service context represents. The consumer name will be cached to increase performance.
	 * @return the name of the consumer associated with this context.
	 * @throws SoamException 
	 */		
	public String getConsumerId() throws SoamException{
		// Same caching as getServiceName.
		if (! m_haveConsumerId){
			synchronized(this){
				if (! m_haveConsumerId){
					m_consumerId = nativeGetConsumerId(m_serviceContext);
					m_haveConsumerId = true;
				}
			}
		}
		return m_consumerId;
	}
	
	/**
	 * Returns the full path to the service deployment directory. The deployment directory will be cached to increase performance.
	 * @return the service deployment directory.
	 * @throws SoamException 
	 */	
	public String getDeployDirectory() throws SoamException{
		// Same caching as getServiceName.
		if (! m_haveDeployDir){
			synchronized(this){
				if (! m_haveDeployDir){
					m_deployDir = nativeGetDeployDirectory(m_serviceContext);
					m_haveDeployDir = true;
				}
			}
		}
		return m_deployDir;	
	}
	
	/**
	 * Returns the path to logging directory. The logging directory will be cached to increase performance.
	 * @return the service logging directory.
	 * @throws SoamException 
	 */		
	public String getLogDirectory() throws SoamException{
		// Same caching as getServiceName.
		if (! m_haveLogDir){
			synchronized(this){
				if (! m_haveLogDir){
					m_logDir = nativeGetLogDirectory(m_serviceContext);
					m_haveLogDir = true;
				}
			}
		}
		return m_logDir;	
	}

	/**
	 * Returns the service to slot ratio that is assigned to this service.
	 *
	 * @return the current service to slot ratio information
	 * @throws SoamException 
	 */		
	public ServiceToSlotRatio getServiceToSlotRatio() throws SoamException{
		
		// This is fetched fresh on every call, not cached. The lock on this context makes
		// concurrent callers reach the native call one at a time.
		synchronized(this){
			return nativeGetServiceToSlotRatio(m_serviceContext);
		}
		
	}

	/**
	 * Publishes resource attributes into cluster wide resource view. The resource scope
	 * of the resource attribute determines whether the resource will be
	 * published for node, slot group, or service instance.  This method can only
	 * be invoked from the ServiceContainer code, and cannot be invoked from
	 * service code.
	 * @param customResource the custom resource to be published to the cluster
	 * @throws SoamException 
	 */		
	public void publish(ResourceAttribute customResource) throws SoamException{
		// The one-argument form always publishes with isAuto false.
		publish(customResource, false);
	}
	/**
	 * Publishes resource attributes into cluster wide resource view. The resource scope
	 * of the resource attribute determines whether the resource will be
	 * published for node, slot group, or service instance.  This method can only
	 * be invoked from the ServiceContainer code, and cannot be invoked from
	 * service code.
	 * @param customResource the custom resource to be published to the cluster
	 * @param isAuto whether the custom resource is published automatically
	 * @throws SoamException 
	 */
	public void publish(ResourceAttribute customResource, boolean isAuto) throws SoamException{
		// The handle is read, then addReference is called before the native publish. addReference
		// is called again on every publish, even for an attribute already published, and also if
		// the native call then throws.
		long attr = customResource.getAttribute();
		customResource.addReference();
		nativePublish(m_serviceContext, attr, isAuto);
	}
	/**
	 * Unpublishes resource(s) from cluster wide view. The resource scope of
	 * the resource attribute determines whether the resource(s) will be
	 * unpublished.  This method can only be invoked from the ServiceContainer code, and cannot be invoked from
	 * service code.
	 * @param customResource the custom resource to be unpublished from the cluster
	 * @throws SoamException 
	 */		
	public void unpublish(ResourceAttribute customResource) throws SoamException{
		// The one-argument form always unpublishes with isAuto false.
		unpublish(customResource, false);
	}
	/**
	 * Unpublishes resource(s) from cluster wide view. The resource scope of
	 * the resource attribute determines whether the resource(s) will be
	 * unpublished.  This method can only be invoked from the ServiceContainer code, and cannot be invoked from
	 * service code.
	 * @param customResource the custom resource to be unpublished from the cluster
	 * @param isAuto whether the custom resource is unpublished automatically
	 * @throws SoamException 
	 */	
	public void unpublish(ResourceAttribute customResource, boolean isAuto) throws SoamException{
		// Unpublish also calls addReference, so publish followed by unpublish adds two references,
		// not one.
		long attr = customResource.getAttribute();
		customResource.addReference();
		nativeUnpublish(m_serviceContext, attr, isAuto);
	}
		
	private long m_serviceContext;
	private boolean m_isCppObjectOwner;		
	private String m_serviceName;
	/**
	 * The five have-flags are volatile so the unsynchronized first check in each getter sees the
	 * value written under the lock.
	 */
	private volatile boolean m_haveName;
	private String m_appName;
	private volatile boolean m_haveAppName;
	private String m_consumerId;
	private volatile boolean m_haveConsumerId;
	private String m_deployDir;
	private volatile boolean m_haveDeployDir;
	private String m_logDir;
	private volatile boolean m_haveLogDir;
	
	private native String nativeGetServiceName(long serviceContext) throws SoamException;
	private native InterruptEvent nativeGetLastInterruptEvent(long serviceContext) throws SoamException;
	private native void nativeSetControlCode(long serviceContext, int code) throws SoamException;
	private native void nativeFinalize(long serviceContext) throws SoamException;
	private native String nativeGetApplicationName(long serviceContext) throws SoamException;
	private native String nativeGetConsumerId(long serviceContext) throws SoamException;
	private native String nativeGetDeployDirectory(long serviceContext) throws SoamException;
	private native String nativeGetLogDirectory(long serviceContext) throws SoamException;
	private native ServiceToSlotRatio nativeGetServiceToSlotRatio(long serviceContext) throws SoamException;
	private native void nativePublish(long serviceContext, long attr, boolean isAuto) throws SoamException;
	private native void nativeUnpublish(long serviceContext, long attr, boolean isAuto) throws SoamException;
}
