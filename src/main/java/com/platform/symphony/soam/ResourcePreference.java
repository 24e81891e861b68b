package com.platform.symphony.soam;

/**
 * A user preference for the resources that a session or a task runs on.
 * @see SessionCreationAttributes#setResourcePreference(ResourcePreference)
 * @see TaskSubmissionAttributes#setResourcePreference(ResourcePreference)
 */
public final class ResourcePreference {

    /**
     * Class constructor.
     * @param preference The preference expression.
     */
    public ResourcePreference(String preference) {
        // The native pointer is owned by this object and released only in finalize.
        m_preference = nativeInit(preference);
    }

    /**
     * Frees native resources.
     */
    protected synchronized void finalize() throws Throwable {
        try {
            try {
                // Synchronized with getResourcePreference, so a reader sees either the live
                // pointer or 0 after release; errors are swallowed.
                nativeFinalize(m_preference);
                m_preference = 0;
            } finally {
                super.finalize();
            }
        } catch (Throwable e) {
            // Ignore completely
        }
    }

    /**
     * Returns the pointer to the native preference.
     */
    protected synchronized long getResourcePreference() {
        return m_preference;
    }

    private long m_preference;

    private native long nativeInit(String preference);
    private native void nativeFinalize(long preference);
}
