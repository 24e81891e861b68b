package com.platform.symphony.soam;

/**
 * The class that a service extends. The cluster creates one instance for a session and calls
 * it: <code>onCreateService</code>, then <code>onSessionEnter</code>, <code>onInvoke</code> for
 * each task, <code>onSessionUpdate</code> when the client updates the session, and
 * <code>onSessionLeave</code>, then <code>onDestroyService</code>, when the session closes.
 * Only <code>onInvoke</code> must be written; the others do nothing unless overridden.
 */
public abstract class ServiceContainer {

	/**
	 * Called once, when the service instance is created.
	 * @param serviceContext the context of this service instance
	 * @throws SoamException on error
	 */
	public void onCreateService(ServiceContext serviceContext) throws SoamException {
	}

	/**
	 * Called when the service starts to serve a session.
	 * @param sessionContext the context of the session
	 * @throws SoamException on error
	 */
	public void onSessionEnter(SessionContext sessionContext) throws SoamException {
	}

	/**
	 * Called when the client updates the session.
	 * @param sessionContext the context of the session
	 * @throws SoamException on error
	 */
	public void onSessionUpdate(SessionContext sessionContext) throws SoamException {
	}

	/**
	 * Called for each task: reads its input and sets its output. An exception fails the task.
	 * @param taskContext the context of the task
	 * @throws SoamException on error, which fails the task
	 */
	public abstract void onInvoke(TaskContext taskContext) throws SoamException;

	/**
	 * Called when the service stops serving the session.
	 * @throws SoamException on error
	 */
	public void onSessionLeave() throws SoamException {
	}

	/**
	 * Called once, before the service instance is destroyed.
	 * @throws SoamException on error
	 */
	public void onDestroyService() throws SoamException {
	}
}
