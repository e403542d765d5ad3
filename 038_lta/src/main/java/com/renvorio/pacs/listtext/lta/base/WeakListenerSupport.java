package com.renvorio.pacs.listtext.lta.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A weak listening framework. The {@link WeakListener} objects will be removed
 * from the update framework after their listeners are GC'ed and at least one update
 * call occurs.
 */
public class WeakListenerSupport<T> {

	// strong references
	private List<T> listeners;

	// weak listeners
	private List<WeakListener<T>> weakListeners;

	/**
	 * Retrieves all currently registered listeners, where the weak listeners are
	 * included if they are still not GC'ed.
	 * 
	 * @return a list with all registered listeners
	 */	
	public synchronized List<T> getAllListeners() {
		// Returns a fresh list, strong listeners first and then live weak ones, so callers may
		// iterate while others register. An empty registry gives an immutable empty list.
		List<T> allListeners = null;

		if (listeners != null) {
			if (allListeners == null)
				allListeners = new ArrayList<T>(3);
			allListeners.addAll(listeners);
		}

		if (weakListeners != null) {
			if (allListeners == null)
				allListeners = new ArrayList<T>(weakListeners.size());

			for (Iterator<WeakListener<T>> it = weakListeners.iterator(); it.hasNext();) {
				final WeakListener<T> wl = it.next();

				if (!wl.isValid())
					it.remove();
				else
					allListeners.add(wl.get()); 
			}
		}
		
		return allListeners != null ? allListeners : Collections.<T>emptyList();		
	}
	
	/**
	 * Adds a strong reference to the listener. The listener must explicitly
	 * unregister again, otherwise it leaks.
	 * 
	 * @param listener
	 *            Listener
	 * @return false if the listener is already registered
	 */
	public boolean addListener(T listener) {
		// Strong registrations stay until removeListener is called.
		return addListener(listener, false);
	}

	/**
	 * Adds a listener.
	 * 
	 * @param listener
	 *            The listener
	 * @param weak
	 *            true if it should be a weakly referenced.
	 * @return false if the listener is already registered
	 */
	public synchronized boolean addListener(T listener, boolean weak) {
		// The duplicate check looks only in the chosen list: weak entries are compared by
		// identity, strong ones by equals. So one listener can be held both ways.
		if (weak) {
			// weak listener?
			if (weakListeners == null)
				weakListeners = new ArrayList<WeakListener<T>>(5);

			// already registered?
			if (find(listener) != null)
				return false;

			// append...
			weakListeners.add(new WeakListener<T>(listener));
			return true;
		} else {
			// strong listener?
			if (listeners == null)
				listeners = new ArrayList<T>(5);

			// already registered?
			if (listeners.contains(listener))
				return false;

			// append...
			listeners.add(listener);
			return true;
		}
	}

	/**
	 * Removes a listener.
	 * 
	 * This method removes both strong and weak registered listeners.
	 * 
	 * @param listener
	 *            the listener
	 * @return true if listener was registered and removed
	 */
	public synchronized boolean removeListener(T listener) {
		// Removes from both lists. An emptied list is set back to null so later calls skip it.
		boolean ok = false;
		// strong listener?
		if (listeners != null && listeners.remove(listener)) {
			// cleanup
			if (listeners.isEmpty())
				listeners = null;
			ok = true;
		}

		// weak listener?
		if (weakListeners != null) {
			final WeakListener<T> wl = find(listener);
			if (wl != null && weakListeners.remove(wl)) {
				// cleanup
				if (weakListeners.isEmpty())
					weakListeners = null;
				ok = true;
			}
		}
		return ok;
	}

	/**
	 * Find registered weak listener.
	 * 
	 * @param listener
	 *            the listener
	 * @return the wrapper, or null
	 */
	private WeakListener<T> find(T listener) {
		// Identity match. A collected entry returns null, so only a null argument could match it.
		if (weakListeners != null)
			for (final WeakListener<T> wl : weakListeners)
				if (wl.get() == listener)
					return wl;

		return null;
	}
	

}
