package com.platform.symphony.soam;

/**
 * The service-to-slot ratio of a session: how many service instances run on how many slots.
 */
public class ServiceToSlotRatio {

    /**
     * Class constructor.
     * @param numberOfServices the number of service instances
     * @param numberOfSlots the number of slots
     */
    public ServiceToSlotRatio(int numberOfServices, int numberOfSlots) {
        // Both values are stored unchecked; ServiceToSlotRatio(2, 1) means two service instances
        // share one slot.
        m_numberOfServices = numberOfServices;
        m_numberOfSlots = numberOfSlots;
    }

    /**
     * Returns the number of service instances.
     */
    public int getNumberOfServices() {
        return m_numberOfServices;
    }

    /**
     * Returns the number of slots.
     */
    public int getNumberOfSlots() {
        return m_numberOfSlots;
    }

    private int m_numberOfServices;
    private int m_numberOfSlots;
}
