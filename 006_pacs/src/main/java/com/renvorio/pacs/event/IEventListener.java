package com.renvorio.pacs.event;

/**
 * EventListener desired in the {@link IEventEngine} communication structure
 */
public interface IEventListener {
	/**
	 * Extension point id for registering listeners via an extension point
	 */
	public static String EXT_PT = "com.renvorio.pacs.core.shared.EventListenerSingelton";
	
	/**
	 * Called by the event engine.
	 * 
	 * @param e the event to handle
	 * 
	 * @return true if event has been handled, otherwise false
	 */
	boolean handleEvent(IEvent e);

	/**
	 * @return the listener synchronization
	 */
	IListenerSynchronization getSync();
}
