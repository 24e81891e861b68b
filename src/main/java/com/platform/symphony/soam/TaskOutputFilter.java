package com.platform.symphony.soam;

/**
 * TaskOutputFilter is a generic base class which allows a client application to pass information
 * to the fetchTaskOutput API causing only outputs that conform to the specified filter to be returned.
 */
public abstract class TaskOutputFilter {

    // Arbitrary string filter attributes.
    protected long m_attr;

    // Derived class filter attributes.
    protected long m_filter;

    /**
     * Constructor body defined in the base class.
     */
    protected synchronized void init() {
        // A subclass constructor calls this first and then allocates its own filter. Until then
        // m_filter stays 0.
        m_filter = 0;
        m_attr = SoamInternalUtils.nativeAllocateNamedAttributes();
    }

    /**
     * Destructor body defined in the base class.
     * Errors during release are ignored.
     * @throws Throwable on error
     */
    protected synchronized void finalize() throws Throwable {
        try {
            try {
                // Releases only the attributes allocated by init. A subclass releases its filter
                // handle in its own finalize before calling this one.
                SoamInternalUtils.nativeDestroyNamedAttributes(m_attr);
                m_attr = 0;
            }
            finally {
                super.finalize();
            }
        }
        catch (Throwable e) {
        }
    }

    /**
     * Reset all the criteria in the filter.
     * @throws SoamException on error
     */
    public abstract void reset()throws SoamException;

    /**
     * Return whether the output-matching criteria specified in the filter has been completely satisfied.
     * @return true/false if filter is satisfied
     * @throws SoamException on error
     */
    public abstract boolean isSatisfied()throws SoamException;

    /**
     * Activate/deactivate the filter validation mechanism
     * (i.e. calling SetAttribute/AddId for an attribute/Id that is not going to be used during the session).
     * @param enabled enable/disable output filtering validation
     * @throws SoamException on error
     */
    public abstract void enableValidation(boolean enabled)throws SoamException;

    /**
     * Provide base class access to the arbitrary string filter attributes.
     * @return criteria filter
     */
    protected synchronized long getNamedAttributes() {
        // Synchronized like init and finalize, so another thread reads the handle as it was last
        // written.
        return m_attr;
    }

    /**
     * Provide base class access to the address of the derived class object.
     * @return filter type
     */
    protected synchronized long getFilter() {
        return m_filter;
    }
}
