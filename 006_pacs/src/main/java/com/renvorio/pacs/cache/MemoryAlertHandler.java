package com.renvorio.pacs.cache;

import java.util.ConcurrentModificationException;
import java.util.WeakHashMap;

/**
 * This class handles all subscribers for memory alert events. Every subscriber
 * is informed when the Java VM has too less free main memory.
 *
 */
public class MemoryAlertHandler {

	// Two separate memory alert listener maps are maintained: listeners of
	// persistent caches are notified separately from other listeners

	//WeakHashMap (with ''-value) as a substitution for a WeakHashSet
	private static final WeakHashMap<IMemoryAlertListener, Object> MEMORY_ALERT_LISTENERS = new WeakHashMap<IMemoryAlertListener, Object>();
	/**
	 * Kept apart so persistent caches are only asked to free memory when the caller explicitly
	 * fires the persistent alert.
	 */
	private static final WeakHashMap<IMemoryAlertListener, Object> PERSISTENT_ALERT_LISTENERS = new WeakHashMap<IMemoryAlertListener, Object>();

	/**
	 * Adds a new memory alert listener which is informed about low free memory
	 * conditions
	 * 
	 * @param MemoryAlertListener
	 */
	public static void addMemoryAlertListener(IMemoryAlertListener MemoryAlertListener) {
		// Listeners are weakly referenced: a listener that nobody else holds is dropped silently
		// and receives no further alerts.
		synchronized (MEMORY_ALERT_LISTENERS) {
			MEMORY_ALERT_LISTENERS.put(MemoryAlertListener,"");
		}
	}

	/**
	 * Adds a new memory alert listener which only receives persistent alert
	 * notifications. Use only if the specified IMemoryAlertListener is really
	 * related to persistent caches.
	 * 
	 * @param persistentAlertListener
	 */
	public static void addPersistentMemoryAlertListener(IMemoryAlertListener persistentAlertListener) {
		synchronized (PERSISTENT_ALERT_LISTENERS) {
			PERSISTENT_ALERT_LISTENERS.put(persistentAlertListener,"");
		}
	}

	/**
	 * Informs all normal (non-persistent) registered listeners that the Java VM
	 * has no available memory. The alert also tells if a critical
	 * memory condition was met. In this case the Listeners have to remove all
	 * possible cache entries.
	 * 
	 * @param sizeToBeFreed defines the amount of memory to be freed
	 * @param critical
	 *            was the event due to a critical memory situation?
	 * @return the amount of memory that still remains to be freed
	 */
	public static long fireMemoryAlert(long sizeToBeFreed, boolean critical) {
		boolean ready = false;
		long remainingSizeToBeFreed = sizeToBeFreed;
		while(!ready){
		synchronized (MEMORY_ALERT_LISTENERS) {
		try {
			// Iterating a WeakHashMap while it is modified (e.g. a listener registers another one)
			// throws ConcurrentModificationException; the loop then restarts, so listeners
			// before the failure point are called again with the already reduced remaining size.
			for (IMemoryAlertListener listener : MEMORY_ALERT_LISTENERS.keySet()) {
				// Each listener returns the amount it freed, and the next one is asked only for
				// what is still outstanding, so the order of the key set decides who frees first;
				// the result may go negative if listeners free more than asked.
				remainingSizeToBeFreed -= listener.memoryAlert(remainingSizeToBeFreed, critical);
			}
			ready = true;
		} catch (ConcurrentModificationException cme){
			//Ignore and rerun
		}
		}
		}
		return remainingSizeToBeFreed;
	}

	/**
	 * Informs all persistent registered listeners that the Java VM has no
	 * available memory. The alert also tells if a critical memory
	 * condition was met. In this case the Listeners have to remove all possible
	 * cache entries.
	 * 
	 * @param sizeToBeFreed defines the amount of memory to be freed
	 * @param critical was the event due to a critical memory situation?
	 * @return the amount of memory that still remains to be freed
	 */
	public static long firePersistentMemoryAlert(long sizeToBeFreed, boolean critical) {
		boolean ready = false;
		long remainingSizeToBeFreed = sizeToBeFreed;
		while(!ready){
		// Iteration and registration both hold the map's monitor, so a retry is only needed if
		// the map is modified during iteration on this same thread.
		synchronized (PERSISTENT_ALERT_LISTENERS) {
			try {
				for (IMemoryAlertListener listener : PERSISTENT_ALERT_LISTENERS.keySet()) {
					remainingSizeToBeFreed -= listener.memoryAlert(remainingSizeToBeFreed, critical);
				}
				ready = true;
			} catch (ConcurrentModificationException cme){
				//Ignore and rerun
			}
		}
		}
		return remainingSizeToBeFreed;
	}

}
