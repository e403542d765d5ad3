package com.renvorio.pacs.base.swing.twolists;

import java.util.Collection;
import java.util.List;

import javax.swing.ListModel;

/**
 * The model behind each side of TwoLists; elements must be removable by index and insertable at a
 * given index.
 */
public interface IMutableListModel<T> extends ListModel<T> {

	boolean removeElement(T obj);

	T removeElementAt(int index);

	int addElement(T obj);

	/**
	 * Inserts at index; TwoLists uses this to put an edited item back at the position it was taken
	 * from.
	 */
	int addElement(int index, T obj);

	void addAll(Collection<T> collection);

	List<T> getAll();

	void removeAll();

	/**
	 * Returns a negative value when the element is absent; TwoLists relies on this check.
	 */
	int getIndexOf(T obj);

	/**
	 * Returns true, if the list model can swap two elements in order to change their order.
	 */
	boolean canHandleSwap();

        /**
        * increase the index of an element inside the list (e.g. for use as up / down shift)
        * return the new index
        */
	int increaseIndexOfElementAt(int index);
        
        /**
        * decrease the index of an element inside the list (e.g. for use as up / down shift)
        * return the new index
        */     
	int decreaseIndexOfElementAt(int index);
        
        /**
         * Returns an int like the other index operations; TwoLists does not call it.
         */
        public int elementChanged(int index);
}
