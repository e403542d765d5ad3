package com.renvorio.pacs.base.swing.lists.models;

import com.renvorio.pacs.base.swing.twolists.IMutableListModel;

import javax.swing.AbstractListModel;

/**
 * Abstract list model class that can handle mutable lists and can change the order of its elements.
 * 
 * @param <T>
 *            the element type of the list
 */
@SuppressWarnings("serial")
public abstract class AbstractMutableListModel<T> extends AbstractListModel<T> implements IMutableListModel<T> {

	@Override
	public int decreaseIndexOfElementAt(int index) {
		// Moving an item up works by removing it and inserting it one slot earlier. Index 0, an
		// out-of-range index, or a model that cannot swap returns the index unchanged.
		if (canHandleSwap() && index > 0 && index < getSize()) {
			T item = removeElementAtInternal(index);
			return addElementInternal(index - 1, item);
		}
		return index;
	}

	@Override
	public int increaseIndexOfElementAt(int index) {
		// The last element cannot move down. Its index, like any other rejected index, is returned
		// unchanged.
		if (canHandleSwap() && index >= 0 && index < getSize() - 1) {
			T item = removeElementAtInternal(index);
			return addElementInternal(index + 1, item);
		}
		return index;
	}

	/**
	 * Sends a list content changed event to all list listeners.
	 * <p>
	 * The complete list data is updated.
	 */
	protected void fireListChanged() {
		// The range -1..-1 tells listeners that the whole list may have changed.
		fireContentsChanged(this, -1, -1);
	}

	/**
	 * Inserts $item at $position into the list.
	 * 
	 * @param position
	 *            position to insert element
	 * @param item
	 *            element to insert
	 * @return position where the element was inserted
	 */
	protected abstract int addElementInternal(int position, T item);

	/**
	 * Removes given element at $index from the list and returns it.
	 * 
	 * @param index
	 *            index to remove
	 * @return element at that position
	 */
	protected abstract T removeElementAtInternal(int index);
}
