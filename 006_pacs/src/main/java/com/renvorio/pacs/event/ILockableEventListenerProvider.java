package com.renvorio.pacs.event;

import java.util.concurrent.locks.Lock;

/**
 * Returns a lock that must be held by clients when iterating over
 * the list of listeners.
 */
public interface ILockableEventListenerProvider<T extends IEventListener> extends IEventListenerProvider<T> {

	/**
	 * Clients must hold this lock for the whole iteration over the listeners.
	 */
	public Lock getIteratorLock();

}
