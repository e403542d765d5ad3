/*
 * Keeps the listeners of a store handler and pushes JobState values to them. Subclasses supply
 * getProgressState and call informListeners when the state changes.
 */
package com.renvorio.pacs.listtext.lta.store;

import com.renvorio.pacs.data.shared.JobState;
import com.renvorio.pacs.data.shared.store.IStoreHandler;
import com.renvorio.pacs.data.shared.store.IStoreListener;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Helper to implement IStoreHandler
 */
public abstract class AbstractStoreHandler implements IStoreHandler {

	/**
	 * Copy-on-write, so informListeners can iterate while listeners are added or removed
	 * elsewhere. A listener added twice is notified twice, and remove drops one occurrence.
	 */
	private final Collection<IStoreListener> storeListeners = new CopyOnWriteArrayList<IStoreListener>();

	public void setStoreListener(IStoreListener listener) {
		if(listener!=null)
		{
			addStoreListener(listener);
		}
	}

	@Override
	public void addStoreListener(IStoreListener listener) {
		storeListeners.add(listener);
		// A new listener gets the current state at once instead of waiting for the next change.
		listener.storeStateChanged(getProgressState());
	}

	public boolean removeStoreListener(IStoreListener listener) {
		return storeListeners.remove(listener);
	}

	protected boolean hasListeners() {
		return ! storeListeners.isEmpty();
	}

	protected void informListeners() {
		informListeners(getProgressState());
	}

	protected void informListeners(JobState newState) {
		for (IStoreListener storeListener : storeListeners) {
			storeListener.storeStateChanged(newState);
		}
	}
}
