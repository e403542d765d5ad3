/*
 * Keeps action config items in an ArrayList that is filled from a given collection or built from
 * actions through createElement, and tells Swing listeners after each change. Lookups by action
 * compare with equals and return the first match. insertElementAt keeps the list sorted by the
 * shared item comparator, while moveElement puts an item at an exact index.
 */
package com.renvorio.pacs.impaxee.actions.ui.config;

import com.renvorio.pacs.impaxee.actions.PAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * Provides a base implementation for {@link IActionConfigListModel}.
 * 
 * @param <T>
 *            Type of items
 */
public abstract class AbstractActionConfigListModel<T extends IActionConfigItem> extends AbstractListModel<T> implements IActionConfigListModel<T> {

	/**
	 * Only this class holds the list: collections passed in are copied with addAll, and getItems
	 * hands out a read-only view.
	 */
	private List<T> items;
	
	public AbstractActionConfigListModel(List<PAction> actions) {
		this.items = new ArrayList<T>();
		if (actions != null) {
			for (PAction action : actions) {
				items.add(createElement(action));
			}
		}
	}
	
	public AbstractActionConfigListModel(Collection<T> items) {
		this.items = new ArrayList<T>();
		if (items != null)
			this.items.addAll(items);
	}
	
	public AbstractActionConfigListModel() {
		this((Collection<T>) null);
	}
	
	@Override
	public boolean hasAction(PAction action) {
		for (T item : items) {
			if (item.getAction().equals(action))
				return true;
		}
		return false;
	}

	@Override
	public boolean hasElement(T item) {
		return items.contains(item);
	}

	@Override
	public int getSize() {
		return items.size();
	}

	@Override
	public T getElement(PAction action) {
		for (T item : items) {
			if (item.getAction().equals(action))
				return item;
		}
		return null;
	}

	@Override
	public T getElementAt(int index) {
		return items.get(index);
	}

	@Override
	public void setElements(Collection<T> items) {
		this.items.clear();
		if (items != null)
			this.items.addAll(items);
		this.fireContentsChanged(this, 0, this.items.size());
	}
	
	@Override
	public void insertElementAt(T item, int index) {
		// A duplicate is ignored, and the index argument is not used: sorting decides where the
		// new item goes, so the whole range is reported as changed.
		if (!items.contains(item)) {
			this.items.add(item);
			Collections.sort(items, ActionConfigItemComparatorUtils.getActionConfigItemComparator());
			this.fireContentsChanged(this, 0, getSize());
		}
	}

	@Override
	public void removeElement(T item) {
		// The index is read before removal because the item can no longer be found afterwards;
		// removing an absent item fires no event.
		int index = this.items.indexOf(item);
		if (this.items.remove(item))
			fireIntervalRemoved(this, index, index);
	}

	@Override
	public void removeAllElements() {
		int size = this.items.size();
		this.items.clear();
		// An empty list fires nothing, since the range 0 to size-1 would be invalid.
		if (size > 0)
			this.fireIntervalRemoved(this, 0, size - 1);
	}

	@Override
	public void moveElement(T item, int index) {
		int oldIndex = this.items.indexOf(item);
		if (oldIndex >= 0) {
			// Example: in [A,B,C], moving C (old index 2) to 0 gives [C,A,B,C], then index 3 is
			// removed, leaving [C,A,B]. Moving A to 2 gives [A,B,A,C], then index 0 is removed,
			// leaving [B,A,C].
			this.items.add(index, item);
			// inserting before the old position shifts the old entry by one
			this.items.remove(index <= oldIndex ? oldIndex + 1 : oldIndex);
			this.fireContentsChanged(this, 0, this.items.size());
		}
	}

	protected Collection<T> getItems() {
		return Collections.unmodifiableCollection(items);
	}
	
}
