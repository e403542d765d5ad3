package com.renvorio.pacs.base.swing.twolists;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base of list item editors: keeps the change listeners and tells them when the edited item was
 * changed; the event's source is the item itself.
 */
public abstract class AbstractListItemEditor<T> implements IListItemEditor<T> {

	/**
	 * Copy-on-write lets a listener remove itself while an event is delivered without breaking the
	 * loop.
	 */
	private final CopyOnWriteArrayList<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

	protected AbstractListItemEditor() {
	}

	@Override
	public void addChangeListener(ChangeListener listener) {
		// Adding the same listener twice keeps one entry, so it is told only once.
		listeners.addIfAbsent(listener);
	}

	@Override
	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells the listeners that the edited item was changed; nothing happens without an item.
	 */
	protected void fireDataChanged() {
		T item = getItem();
		if (item == null) {
			return;
		}
		ChangeEvent event = new ChangeEvent(item);
		for (ChangeListener listener : listeners) {
			listener.stateChanged(event);
		}
	}
}
