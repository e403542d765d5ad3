package com.renvorio.pacs.event;

/**
 * Is used to enable non thread-safe listeners
 * within the {@link IEventEngine} which handles the listener synchronously.
 * <p>
 * {@link #acquireReentrent(int)} will be used to synchronized the iterator
 * object used for getting the correct listeners in the
 * {@link IEventListenerProvider} before sending to the listeners
 * and {@link #release()} will be called in the event engine when all
 * listeners received the event to release the locks they may have
 * used while {@link IEventListener#handleEvent(IEvent)} is being executed.
 */
public interface IListenerSynchronization {
	
	/**
	 * Extension point id for registering synchronization providers via an extension point
	 */
	public static String EXT_PT = "com.renvorio.pacs.core.shared.ListenerSynchronizationProvider";
	
	/** Wait indefinitely until a lock has been acquired. */
	public static final int INFINITE_TIMEOUT = 0;
	
	/**
	 * Tries to acquire the listener within a certain amount of time
	 * @param timeout the time to wait in milliseconds
	 * @return the remaining time
	 */
	public int acquireReentrent(int timeout);

	/**
	 * Releases the listener
	 */
	public int release();
}
