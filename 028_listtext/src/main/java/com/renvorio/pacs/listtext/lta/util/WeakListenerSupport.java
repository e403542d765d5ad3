/*
 * Keeps listeners in two lazily created lists, one holding them strongly and one weakly, and hands
 * out a snapshot of both with the strong ones first. Weak entries whose listener was collected are
 * pruned while the snapshot is taken, and a list is set back to null when a removal empties it.
 * Adding, removing and snapshotting all synchronize on this instance.
 */
package com.renvorio.pacs.listtext.lta.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Helper to support listeners in a weakly referenced way.
 * 
 * @param <T> kind of listener (i.e. Listener)
 */
public class WeakListenerSupport<T> {

	private List<WeakListener<T>> weakListeners;
	private List<T> listeners;


	/**
	 * Returns a fresh list, so callers may iterate it while listeners are added or removed; with
	 * no listeners at all the shared immutable empty list is returned.
	 */
	public synchronized List<T> getAllListeners() {
		List<T> result = null;

		if (listeners != null) {
			result = new ArrayList<>(3);
			result.addAll(listeners);
		}

		if (weakListeners != null) {
			if (result == null) {
				result = new ArrayList<>(weakListeners.size());
			}

			Iterator<WeakListener<T>> it = weakListeners.iterator();
			while (it.hasNext()) {
				WeakListener<T> weakListener = it.next();
				if (weakListener.isValid()) {
					result.add(weakListener.get());
				} else {
					// remove invalid references (Listener garbage collected already)
					it.remove();
				}
			}
		}

		if (result != null)
			return result;

		return Collections.emptyList();
	}

	public boolean addListener(T listener) {
		return addListener(listener, false);
	}

	/**
	 * Duplicates are checked per list, strong ones by equals and weak ones by identity, so one
	 * listener added both ways is held twice and appears twice in getAllListeners.
	 */
	public synchronized boolean addListener(T listener, boolean weakRef) {
		if (weakRef) {
			if (weakListeners == null)
				weakListeners = new ArrayList<>(5);

			if (find(listener) == null) {
				weakListeners.add(new WeakListener<T>(listener));
				return true;
			}

		} else {
			if (listeners == null)
				listeners = new ArrayList<>(5);

			if (!listeners.contains(listener)) {
				listeners.add(listener);
				return true;

			}
		}

		return false;
	}

	/**
	 * Removes the listener from both lists, so one added both ways is gone entirely; returns true
	 * if either list held it.
	 */
	public synchronized boolean removeListener(T listener) {
		boolean removed = false;

		if (listeners != null && listeners.remove(listener)) {
			if (listeners.isEmpty())
				listeners = null;
			removed = true;
		}

		if (weakListeners != null) {
			WeakListener<T> weakListener = find(listener);
			if (weakListener != null) {
				if (weakListeners.remove(weakListener)) {
					if (weakListeners.isEmpty())
						weakListeners = null;
					removed = true;
				}
			}
		}

		return removed;
	}

	/**
	 * Matches by identity, unlike the equals test used for the strong list.
	 */
	private WeakListener<T> find(T listener) {
		if (weakListeners != null) {
			for (WeakListener<T> weakListener : weakListeners) {
				if (weakListener.get() == listener)
					return weakListener;
			}
		}
		return null;
	}

}
