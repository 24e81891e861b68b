package com.platform.symphony.soam;

/**
 * A named resource attribute with its value, that a service publishes into the cluster's
 * resource view.
 */
public final class ResourceAttribute {

    /**
     * Class constructor.
     * @param name The attribute name.
     * @param value The attribute value.
     */
    public ResourceAttribute(String name, String value) {
        // The native pointer is owned by this object and released only in finalize.
        m_attribute = nativeInit(name, value);
    }

    /**
     * Frees native resources.
     */
    protected synchronized void finalize() throws Throwable {
        try {
            try {
                // The pointer is zeroed after release, and the method is synchronized with
                // getAttribute and addReference, so they never see a pointer while it is being
                // released; any error is swallowed.
                nativeFinalize(m_attribute);
                m_attribute = 0;
            } finally {
                super.finalize();
            }
        } catch (Throwable e) {
            // Ignore completely
        }
    }

    /**
     * Returns the pointer to the native attribute.
     */
    protected synchronized long getAttribute() {
        return m_attribute;
    }

    /**
     * Adds a reference to the native attribute, so that it outlives this object while the
     * cluster holds it.
     */
    synchronized void addReference() throws SoamException {
        // Lets the native attribute outlive this object's finalize while the cluster holds it.
        nativeAddReference(m_attribute);
    }

    private long m_attribute;

    private native long nativeInit(String name, String value);
    private native void nativeFinalize(long attribute);
    private native void nativeAddReference(long attribute);
}
