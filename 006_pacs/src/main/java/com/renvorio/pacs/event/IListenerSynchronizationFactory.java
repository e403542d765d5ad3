package com.renvorio.pacs.event;

/**
 * Provides a IListenerSynchronization
 */
public interface IListenerSynchronizationFactory {
	/**
	 * @return a listener synchronization
	 */
	IListenerSynchronization getListenerSyncInt();
}
