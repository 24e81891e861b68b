package com.platform.symphony.soam;

/**
 * The definition of a resource attribute that a session's resource preference may refer to.
 * @see SessionCreationAttributes#addDefinition(ResourceAttributeDefinition)
 */
public final class ResourceAttributeDefinition {

    /**
     * Class constructor.
     * @param name The attribute name.
     */
    public ResourceAttributeDefinition(String name) {
        // The native pointer is owned by this object and released only in finalize.
        m_definition = nativeInit(name);
    }

    /**
     * Frees native resources.
     */
    protected synchronized void finalize() throws Throwable {
        try {
            try {
                // Synchronized with getAttributeDefinition; after release the pointer reads as 0,
                // and any error here is swallowed.
                nativeFinalize(m_definition);
                m_definition = 0;
            } finally {
                super.finalize();
            }
        } catch (Throwable e) {
            // Ignore completely
        }
    }

    /**
     * Returns the pointer to the native definition.
     */
    protected synchronized long getAttributeDefinition() {
        return m_definition;
    }

    private long m_definition;

    private native long nativeInit(String name);
    private native void nativeFinalize(long definition);
}
