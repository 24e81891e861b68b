package com.platform.symphony.soam;

/**
 * A <code>ServiceContext</code> gives a running Service access to information
 * about its service instance.
 */
public interface ServiceContext {

	/**
	 * Returns the service name of this service context.
	 * @return the name of the service associated with this context.
	 */
	String getServiceName() throws SoamException;

	/**
	 * Returns the last interrupt event information received by service.
	 * @return the interrupt event that was received or null if none have been
	 * received by the service instance container.
	 */
	InterruptEvent getLastInterruptEvent() throws SoamException;

	/**
	 * Sets the control code that is returned to the control channel.
	 * @param code the new control code to be set.
	 */
	void setControlCode(int code) throws SoamException;

	/**
	 * Returns the name of the application that this service context represents.
	 * @return the name of the application associated with this context.
	 */
	String getApplicationName() throws SoamException;

	/**
	 * Returns the name of the consumer that this service context represents.
	 * @return the name of the consumer associated with this context.
	 */
	String getConsumerId() throws SoamException;

	/**
	 * Returns the full path to the service deployment directory.
	 * @return the service deployment directory.
	 */
	String getDeployDirectory() throws SoamException;

	/**
	 * Returns the path to logging directory.
	 * @return the service logging directory.
	 */
	String getLogDirectory() throws SoamException;

	/**
	 * Returns the service to slot ratio that is assigned to this service.
	 * @return the current service to slot ratio information
	 */
	ServiceToSlotRatio getServiceToSlotRatio() throws SoamException;

	/**
	 * Publishes resource attributes into cluster wide resource view.
	 * @param customResource the custom resource to be published to the cluster
	 */
	void publish(ResourceAttribute customResource) throws SoamException;

	/**
	 * Publishes resource attributes into cluster wide resource view.
	 * @param customResource the custom resource to be published to the cluster
	 * @param isAuto whether the custom resource is published automatically
	 */
	void publish(ResourceAttribute customResource, boolean isAuto) throws SoamException;

	/**
	 * Unpublishes resource(s) from cluster wide view.
	 * @param customResource the custom resource to be unpublished from the cluster
	 */
	void unpublish(ResourceAttribute customResource) throws SoamException;

	/**
	 * Unpublishes resource(s) from cluster wide view.
	 * @param customResource the custom resource to be unpublished from the cluster
	 * @param isAuto whether the custom resource is unpublished automatically
	 */
	void unpublish(ResourceAttribute customResource, boolean isAuto) throws SoamException;
}
