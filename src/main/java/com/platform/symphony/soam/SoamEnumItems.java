package com.platform.symphony.soam;

// EnumItems implementation class.
class SoamEnumItems implements EnumItems
{
	// 
	// If we are instantiated from native code then it is the responsibility
	// of the C++ side to delete the native object. If we own the embedded
	// implementation object then the finalize method will eventually
	// delete it.
	//
	SoamEnumItems(long embeddedImp, boolean isCppObjectOwner)
	{
		m_items = embeddedImp;
		m_isCppObjectOwner = isCppObjectOwner;
	}
	
	protected synchronized void finalize() throws Throwable
	{ 
		try {
			try {
				// Items owned by the native side are never freed here; only the owner releases
				// them.
				if (m_isCppObjectOwner) {
					nativeFinalize(m_items);
					m_items = 0;
				}
			}
			finally {
				// Ensure we follow the contract - call super.finalize even upon error.
				super.finalize();
			}
		}
		catch (Throwable e) {
			// Ignore completely
		}
	}

	// Implementation methods
	
	public TaskOutputHandle getNext()
	    throws SoamException
	{
		return nativeGetNext(m_items);
	}
	
	public void reset()
	    throws SoamException
	{
		nativeReset(m_items);
	}
	
	public void skip(long count)
	    throws SoamException
	{
		nativeSkip(m_items, count);
	}
	
	public long getCount()
	    throws SoamException
	{
		return nativeGetCount(m_items);
	}
    
	// Private data members
	private long m_items;
	private boolean m_isCppObjectOwner;
    
	private native TaskOutputHandle nativeGetNext(long items)
	    throws SoamException;
	private native void nativeReset(long items)
	    throws SoamException;
	private native void nativeSkip(long items, long count)
        throws SoamException;
	private native long nativeGetCount(long items)
        throws SoamException;
	private native void nativeFinalize(long items)
	    throws SoamException;
}
