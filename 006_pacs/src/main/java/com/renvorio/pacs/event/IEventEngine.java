package com.renvorio.pacs.event;

import java.util.Collection;

/**
 * The common interface for sending and notification of events.<br>
 * Except where not supported a {@link java.lang.ref.WeakReference} should be used thorough
 * the event engine to collect all unused references.
 */
public interface IEventEngine {
	/**
	 * Extension point id for registering the event engine via an extension point
	 */
	public static String EXT_PT = "com.renvorio.pacs.core.shared.EventEngineProvider";
	
	/**
	 * Reserved provider names that createEvent does not accept as listener provider names.
	 */
	public static String EEINTERNAL = "EEINTERNAL";
	public static String EEHOOK = "EEHOOK";

	/**
	 * Initializes this engine. 
	 */
	void init();
	
	/**
	 * Creates a listener provider with the given list of listeners.
	 * @param listeners the listeners
	 * @return the listener provider
	 */
	IEventListenerProvider<IEventListener> createListenerProvider(Collection<? extends IEventListener> listeners);
	
	/**
	 * Creates a listener provider that only contains a single listener
	 * @param listener the listener
	 * @return the listener provider 
	 */
	IEventListenerProvider<IEventListener> createListenerProvider(IEventListener listener);
	
	/**
	 * Creates a listener provider that will be accessed below the given path.
	 * Subpaths can also contain paths and wildcards.
	 * @param name the name of the parent registry 
	 * @return the listener provider
	 */
	IEventListenerProvider<IEventListener> createListenerProvider(String name);

	/**
	 * Registers a IEventListenerProvider
	 * 
	 * @param newListener
	 *            the Listener to register; this listener will be
	 *            notified by incoming events
	 * @param path
	 *            whereunder the listener should be registered (path components
	 *            are separated by '.')
	 * @return true, if path was valid and was successfully
	 *         registered, Register with already registered
	 *         listener causes overwrite and returns false.
	 */
	boolean register(IEventListenerProvider<?> newListener, String path);

	/**
	 * Removes the handed listener provider from the notification
	 * list.
	 * 
	 * @param toRemove
	 *            the listener provider to be removed.
	 * @return true, if the requested listener was successfully
	 *         removed, false otherwise (e.g. manager was not registered)
	 */
	boolean unregister(IEventListenerProvider<?> toRemove);
	
	/**
	 * Removes the listener provider registered at the given path from the notification
	 * list.
	 * 
	 * @param path
	 * 	            the listener path
	 * @return true, if the requested listener was successfully
	 *         removed, false otherwise (e.g. manager was not registered)
	 */
	boolean unregister(String path);
	
	/**
	 * Gets the path listeners being registered at a certain path
	 * @param path the path separated with dots
	 * @param useInternal whether internal listeners are used
	 * @return the listener provider of the path
	 */
	IEventListenerProvider<IEventListener> getGroup(String path, boolean useInternal);

	/**
	 * Gets an ID for an event name. For dynamic events it tries to register the
	 * event.
	 * 
	 * @param eventName the name of the event
	 * @return the id
	 */
	int getEventID(String eventName);
	
	/**
	 * Gets the name of an eventId
	 * 
	 * @param eventId the eventId
	 * @return the event name
	 */
	String getEventName(int eventId);
	
	/**
	 * Creates an empty event. Technical instances like {@link #EEINTERNAL} and
	 * {@link #EEHOOK} are not valid listener provider names.
	 * 
	 * @param eventId the event id
	 * @return a new event
	 */
	IEvent createEvent(int eventId);

	/**
	 * Creates a new event with the given parameters.
	 * @param eventId the event id
	 * @param destination the destination provider
	 * @param source the source object
	 * @param payload the payload
	 * @param actionInfo the action info
	 * @return the new event
	 */
	IEvent createEvent(int eventId, IEventListenerProvider<? extends IEventListener> destination, 
	                                Object source, 
	                                Object payload, ActionInfo actionInfo);

	/**
	 * Creates a new internal event. Only internal listeners will receive the
	 * event {@link #EEINTERNAL}.
	 * @param eventId the eventId
	 * @return the new event
	 */
	IEvent createInternalEvent(int eventId);
	
	/**
	 * Creates a new internal event with the given parameters.
	 * @param eventId the event id
	 * @param destination the destination provider
	 * @param source the source object
	 * @param payload the payload
	 * @param actionInfo the action info
	 * @return the new internal event
	 */
	IEvent createInternalEvent(int eventId, IEventListenerProvider<? extends IEventListener> destination, 
	                                        Object source, 
	                                        Object payload, ActionInfo actionInfo);

	/**
	 * Creates a new scriptable event. See {@link IEvent#isScriptable()}.
	 * @param eventId the event id
	 * @return the scriptable event
	 */
	IEvent createScriptableEvent(int eventId);

	/**
	 * Creates a new scriptable event with the given parameters.
	 * @param eventId the event id
	 * @param destination the destination provider
	 * @param source the source object
	 * @param payload the payload
	 * @param actionInfo the action info
	 * @return the new scriptable event
	 */
	IEvent createScriptableEvent(int eventId, IEventListenerProvider<? extends IEventListener> destination,
			Object source,
			Object payload, ActionInfo actionInfo);

	/**
	 * Creates an event with undo support. Ids EVENTID_UNDO and EVENTID_REDO are meant to be
	 * created only through this method.
	 */
	IEvent createUndoableEvent(int eventId);

	IEvent createUndoableEvent(int eventId, IEventListenerProvider<? extends IEventListener> destination,
	                                        Object source,
	                                        Object payload, ActionInfo actionInfo);

	/**
	 * Sends an event to all listeners. If a send is already in progress the
	 * send will be blocked until the current send is completed. This send
	 * procedure is queueing order save and is able to handle recursive event
	 * calls.
	 * 
	 * @param event the event to send
	 */
	void sendEvent(IEvent event);

	/**
	 * Sends an event asynchronously. If you are using this method, because you
	 * expect to be saved in thread safety and are not sure if you already got a
	 * lock on the lock of the enqueued listeners, you also will need to use
	 * {@link IListenerSynchronization#acquireReentrent(int)} to receive a save lock when
	 * handling the event (with also a wrong use of this you could get dead
	 * locks). Is this not your intention rather use {@link #sendOrderedEvent}.
	 * 
	 * @param event the event to send
	 */
	@Deprecated
	void sendStreamEvent(IEvent event);

	/**
	 * Sends an event asynchronously and in a save order - but it is not save
	 * against the calling thread.
	 * 
	 * @param event the event to send
	 */
	@Deprecated
	void sendOrderedEvent(IEvent event);
	
	/**
	 * Executes the event with a locked sender. The event will be sent after the 
	 * current send has been finished
	 * 
	 * @param event the event to send 
	 */
	void sendExclusiveEvent(IEvent event);

	/**
	 * This message is not queued. It sends the event to all listeners of the
	 * event first - no other event will be send till this methods returns.
	 * 
	 * @param event
	 *            the event to send
	 */
	@Deprecated
	void sendFlushedEvent(IEvent event);

	/**
	 * This message is not queued and able to handle recursive flushed event
	 * calls - they will be called first. Do not use this method if you do not
	 * know and are not sure of what you are doing.
	 * 
	 * @param event
	 *            the event to send
	 */
	@Deprecated
	void sendBlockingEvent(IEvent event);

	/**
	 * Posts an event asynchronously in a queue and keeps the order regardless
	 * of the number of calls. This
	 * method will lock iterator objects of the provider list so do not use it
	 * if you are not sure if you are not already holding a sync object while
	 * handling an event - otherwise you have to use
	 * {@link IListenerSynchronization#acquireReentrent(int)} inside your event handling.
	 * 
	 * @param event
	 *            the event to send
	 */
	@Deprecated
	void postEvent(IEvent event);

	/**
	 * Executes the runnable while holding the iterator locks. Intention is to
	 * give a safe API for notification to all listeners. This method blocks the
	 * event flow in this thread till the runnable is finished. Do <b>not</b>
	 * use this automatically for events you receive using this method, as they
	 * could block forever with cycles of listeners listening here, recursive
	 * events and so on. If you are not sure about using this method then don't
	 * use it.
	 * 
	 * @param runnable
	 *            a runnable to be executed
	 * @param listener
	 *            the listener for reference
	 * @param timeout the timeout
	 * @return whether the execution was successful (no timeout)
	 */
	boolean executeSynchronized(Runnable runnable, IEventListener listener, int timeout);

	/**
	 * Executes the given runnable asynchronously.<br>
	 * If you want this sort of method then please
	 * ensure that the timeout is good enough - you will have to derive it by
	 * how time consuming the processed runnable is when executed, how often do
	 * you call it and how many concurrent thread will call it. All the
	 * currently called runnables will queue up in the executor and they
	 * will never leave it if the runnables processing time is bigger than the
	 * queue input duration.<br>
	 * Additionally you must check if there is a possible dead lock scenario
	 * available in the code to be synchronized by timeout. Plus, if your method
	 * ever timed out you should have a cleanup method which ensures that we
	 * will not have long living partly processed data.
	 * 
	 * @param listener
	 *            the listener
	 * @param runnable
	 *            the listener to execute
	 * @param timeout
	 *            the timeout
	 * @param executorParameter
	 *            an optional object for reference which will become associated
	 *            with this thread
	 */
	@Deprecated
	void asyncExecuteSynchronized(final IEventListener listener, 
	                              final IEventListener runnable, 
	                              final int timeout, 
	                              final Object executorParameter);
	
	/**
	 * @return the registry for registering and unregistering listener providers
	 */
	IEventListenerProviderRegistry getEventListenerProviderRegistry();
}
