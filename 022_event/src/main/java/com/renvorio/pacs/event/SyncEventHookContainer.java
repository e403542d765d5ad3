/*
 * Fans each call out to every hook in this list, catching and logging any Throwable a hook throws
 * so that the remaining hooks still run. getEventListenerProvider gathers the hooks' non-null
 * listeners into a single ListenerProviderInstance.
 */
package com.renvorio.pacs.event;

import com.renvorio.pacs.event.internal.listener.ListenerProviderInstance;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;

public class SyncEventHookContainer extends ArrayList<IEventHook> {

	private static final ALogger logger = ALogger.getLogger(SyncEventHookContainer.class);

	public void handle(IEvent e) {

		// The size is read once before the loop, so a hook appended while handling this event is
		// not called until the next event.
		int no = size();

		for (int i = 0; i < no; i++) {
			try {
				get(i).handle(e);
			} catch (Throwable st) {
				logger.warn("Error while handling event.", st);
			}
		}
	}

	public void registerEventID(String name, int id) {
		for (IEventHook it : this) {
			try {
				it.registerEventID(name, id);
			} catch (Throwable st) {
				logger.warn("Error while registering event ID.", st);
			}
		}
	}

	public void registerProvider(IEventListenerProvider<?> prov, String linkID) {
		for (IEventHook it : this) {
			try {
				it.registerProvider(prov, linkID);
			} catch (Throwable st) {
				logger.warn("Error while registering provider.", st);
			}
		}
	}

	public void unregisterProvider(IEventListenerProvider<?> prov, String linkID) {
		for (IEventHook it : this) {
			try {
				it.unregisterProvider(prov, linkID);
			} catch (Throwable st) {
				logger.warn("Error while unregistering provider.", st);
			}
		}
	}

	public IEventListenerProvider<IEventListener> getEventListenerProvider() {
		ArrayList<IEventListener> newList = new ArrayList<IEventListener>();

		for (IEventHook it : this) {
			IEventListener l = it.getEventListener();
			if (l != null) {
				newList.add(l);
			}
		}
		if (newList.size() > 0) {
			return new ListenerProviderInstance(newList);
		}

		// No hook supplied a listener, so callers get null rather than an empty provider and must
		// check for it.
		return null;
	}
}
