/*
 * Tracks which snapshot is selected and tells registered listeners when snapshots are added,
 * removed, updated or selected. Each fire method hands every listener its own Runnable to
 * EventUtil.invokeSynchronous, so notifications run in the event thread. Because select stores the
 * new index before firing, listeners calling getSelectedIndex already see the new value.
 */
package com.renvorio.pacs.impaxee.hanging.impl;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.snapshot.AbstractSnapshotRuntime;
import com.renvorio.pacs.logging.ALogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base implementation of a snapshot model that keeps track of the selected
 * {@link AbstractSnapshotRuntime snapshot} and notifies registered listeners
 * synchronously in the event thread.
 */
public abstract class AbstractHangingSnapshotModel implements IHanging.SnapshotModel {

	
	private static final ALogger log = ALogger.getLogger(AbstractHangingSnapshotModel.class);
	
	private List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	/**
	 * -1 means nothing is selected yet; getSelectedSnapshot passes this value straight to get.
	 */
	private int lastSelected = -1;

	public AbstractHangingSnapshotModel() {
		super();
	}

	
	public void select(int position) {
		// Selecting the current position again fires nothing. The old index is kept before being
		// overwritten, so select(3) after position 1 fires snapshotSelected(3, 1).
		if (lastSelected != position) {
			int oldIndex = lastSelected;
			lastSelected = position;
			fireSelectionEvent(position, oldIndex);
		}
	}


	public void select(AbstractSnapshotRuntime snapshot) {
		select(indexOf(snapshot));
	}


	public int getSelectedIndex() {
		return lastSelected;
	}


	public AbstractSnapshotRuntime getSelectedSnapshot() {
		return get(lastSelected);
	}


	public void addListener(Listener listener) {
		// Duplicate registrations are ignored, so a listener is called once per event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}


	public void removeListener(Listener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * Listeners are notified one after another in registration order, each call waiting for the
	 * event thread to finish before the next.
	 */
	protected synchronized void fireAddEvent(final int index, final AbstractSnapshotRuntime snapshot) {
		for (final Listener listener : listeners) {
			executeInEventThread(new Runnable() {

				public void run() {
					listener.snapshotAdded(index, snapshot);
				}
				
			});
		}
	}
	
	
	protected synchronized void fireRemoveEvent(final int index) {
		for (final Listener listener : listeners) {
			executeInEventThread(new Runnable() {

				public void run() {
					listener.snapshotRemoved(index);
				}
				
			});
		}
	}
	
	
	protected synchronized void fireUpdateEvent(final int index) {
		for (final Listener listener : listeners) {
			executeInEventThread(new Runnable() {

				public void run() {
					listener.snapshotUpdated(index);
				}
				
			});
		}
	}

	
	protected synchronized void fireSelectionEvent(final int index, final int oldIndex) {
		for (final Listener listener : listeners) {
			executeInEventThread(new Runnable() {

				public void run() {
					listener.snapshotSelected(index, oldIndex);
				}
				
			});
		}	
	}

	private void executeInEventThread(Runnable r) {
		// A failing listener is only logged, so the remaining listeners are still notified.
		try {
			EventUtil.invokeSynchronous(r);
		} catch (Exception e) {
			log.error("Firing event failed", e);
		}
	}
}
