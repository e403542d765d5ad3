package com.renvorio.pacs.base.swing.lists.models;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Generic list model that can handle mutable lists and can change the order of its elements.
 * If elements should be sorted the {@link com.renvorio.pacs.base.swing.lists.models.GenericDataMutableListModel#GenericDataMutableListModel(List, Comparator)}
 * must be used.  
 * 
 * @param <T>
 *            the element type of the list
 */
@SuppressWarnings("serial")
public class GenericDataMutableListModel<T> extends AbstractMutableListModel<T> {

	/** the list data */
	private List<T> data;
	private Comparator<? super T> comparator;
	/** immutable view to list data */
	private List<T> dataAsUnmodifiableList;

	/**
	 * Constructor taking a data list.
	 * 
	 * @param modelList
	 *            list of elements
	 * @param comparator
	 *            comparator for elements.
	 */
	public GenericDataMutableListModel(List<T> modelList, Comparator<? super T> comparator) {
		// The list passed in is used directly, not copied, and is sorted in place when a
		// comparator is given. Changes made outside the model fire no events.
		this.data = modelList;
		this.comparator = comparator;
		// This view shares the backing list, so it shows every later change.
		dataAsUnmodifiableList = Collections.unmodifiableList(modelList);
		if (comparator != null) {
			Collections.sort(modelList, comparator);
		}
	}

	/**
	 * Constructor taking a data list.
	 * <p>
	 * If the $modelList should be sorted use {@link com.renvorio.pacs.base.swing.lists.models.GenericDataMutableListModel#GenericDataMutableListModel(List, Comparator)}.
	 * 
	 * @param modelList
	 *            list of elements
	 */
	public GenericDataMutableListModel(List<T> modelList) {
		this(modelList, null);
	}

	@Override
	public T getElementAt(int index) {
		// An out-of-range index returns null instead of throwing.
		if (index >= 0 && index < data.size()) {
			return data.get(index);
		} else {
			return null;
		}
	}

	@Override
	public int getSize() {
		return data.size();
	}

	@Override
	public void addAll(Collection<T> items) {
		data.addAll(items);
		if (comparator != null) {
			Collections.sort(data, comparator);
		}
		fireListChanged();
	}

	@Override
	public final int addElement(T item) {
		return addElementImpl(data.size(), item);
	}

	@Override
	public final int addElement(int index, T item) {
		return addElementImpl(index, item);
	}

	/**
	 * Adds $item at $index. If a comparator is set, the element is inserted at its sorted position instead.
	 * 
	 * @param index
	 *            index the element should be added at.
	 * @param item
	 *            the element to add
	 * @return the position where the element has been added
	 */
	protected int addElementImpl(int index, T item) {
		return addElementInternal(index, item);
	}

	/*
	 * (non-Javadoc)
	 * @see com.renvorio.pacs.base.swing.lists.models.AbstractMutableListModel#addElementInternal(int, java.lang.Object)
	 */
	@Override
	protected int addElementInternal(int index, T item) {
		if (comparator != null) {
			// With a comparator, the index passed in is ignored and the item goes to its sorted
			// position. A miss returns -(insertion point) - 1, so for example -3 becomes position
			// 2. Equal elements may land at any position among their equals.
			index = Collections.binarySearch(data, item, comparator);
			if (index < 0) {
				index = -index - 1;
			}
			data.add(index, item);
		} else {
			data.add(index, item);
		}
		fireIntervalAdded(this, index, index);
		return index;
	}

	@Override
	public List<T> getAll() {
		return dataAsUnmodifiableList;
	}
	
	@Override
	public int getIndexOf(T element) {
		return data.indexOf(element);
	}

	@Override
	public void removeAll() {
		data.clear();
		fireListChanged();
	}

	@Override
	public boolean removeElement(T item) {
		int index = data.indexOf(item);
		if (index >= 0) {
			data.remove(index);
			fireIntervalRemoved(this, index, index);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public T removeElementAt(int index) {
		return removeElementAtInternal(index);
	}

	@Override
	protected T removeElementAtInternal(int index) {
		// Unlike getElementAt, an out-of-range index throws here.
		T result = data.remove(index);
		fireIntervalRemoved(this, index, index);
		return result;
	}

	@Override
	public boolean canHandleSwap() {
		// A sorted model refuses moves, since swapping would break the order that binarySearch
		// relies on.
		return comparator == null;
	}

	@Override
	public int elementChanged(int index) {
		if (comparator != null) {
			// With a comparator, a changed element is removed and inserted again at its sorted
			// position, and its new index is returned.
			T changedElement = removeElementAtInternal(index);
			return addElementInternal(data.size(), changedElement);
		} else {
			fireContentsChanged(this, index, index);
			return index;
		}
	}

	public boolean containsElement(T element) {
		if (comparator == null) {
			return data.contains(element);
		} else {
			// The binary search only works while the list stays sorted, so a change made outside
			// the model can make this return a wrong answer.
			return Collections.binarySearch(data, element, comparator) >= 0;
		}
	}
}
