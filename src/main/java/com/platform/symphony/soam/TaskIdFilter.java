package com.platform.symphony.soam;

/*
 * Derived class for the public API that allows a client application to specify a set of task IDs for
 * the purpose of fetching particular task's outputs.
 */
public class TaskIdFilter extends TaskOutputFilter {

    /**
     * Constructs TaskIdFilter object.
     */
    public TaskIdFilter() {
        // Must run first. init zeroes m_filter and allocates m_attr, so swapping these lines would
        // overwrite the new filter handle with 0.
        super.init();
        m_filter = nativeAllocateFilter();
    }

    /**
     * Frees c++ object.
     * Errors during release are ignored.
     * @throws Throwable on error
     */
    protected synchronized void finalize() throws Throwable {
        try {
            try {
                // Only the filter is destroyed here. super.finalize in the finally then destroys
                // the named attributes, so both are released even if this call throws.
                SoamInternalUtils.nativeDestroyFilter(m_filter);
                m_filter = 0;
            }
            finally {
                super.finalize();
            }
        }
        catch (Throwable e) {
        }
    }

    /**
     * Add a task ID to the TaskIdFilter object.
     * @param taskId task ID to add
     * @return true/false on success of addition
     * @throws SoamException on error
     */
    public synchronized boolean addId(String taskId) throws SoamException {
        // These methods are synchronized so native calls on this filter handle never overlap for
        // the same object.
        return nativeAddId(m_filter, taskId);
    }

    /**
     * Remove a task ID from the TaskIdFilter object.
     * @param taskId task ID to remove
     * @return true/false on success of removal
     * @throws SoamException on error
     */
    public synchronized boolean removeId(String taskId) throws SoamException {
        return nativeRemoveId(m_filter, taskId);
    }

    /**
     * Clear the TaskIdFilter object.
     * @throws SoamException on error
     */
    public synchronized void reset() throws SoamException {
        nativeReset(m_filter);
    }

    /**
     * Return whether the output-matching criteria specified in the filter has been completely satisfied.
     * @return true/false if filter is satisfied
     * @throws SoamException on error
     */
    public synchronized boolean isSatisfied() throws SoamException {
        return nativeIsSatisfied(m_filter);
    }

    /**
     * Set validation for output request yet to collect task IDs filter.
     * @param enabled validation on/off
     * @throws SoamException on error
     */
    public synchronized void enableValidation(boolean enabled) throws SoamException {
        // Pass pointer to attributes not the filter!
        nativeEnableValidation(m_attr, enabled);
    }

    private native long nativeAllocateFilter();
    private native boolean nativeAddId(long filter, String key);
    private native boolean nativeRemoveId(long filter, String key);
    private native void nativeReset(long filter);
    private native boolean nativeIsSatisfied(long filter);
    private native void nativeEnableValidation(long attr, boolean enabled);
}
