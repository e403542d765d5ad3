package com.renvorio.pacs.base.swing.twolists;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * Implementors will be informed which item has been selected in the list.
 * Furthermore they can edit the item and inform the list.
 * 
 */
public interface IListItemEditor<T> {

	/**
	 * Gets the currently edited item.
	 */
	T getItem();

	/**
	 * Sets the item to be edited.
	 */
	void setItem(T item);

	/**
	 * Returns the editor component.
	 */
	JComponent getEditorComponent();

	/**
	 * TwoLists treats a change event whose source is the edited item itself as a change to that
	 * item.
	 */
	void addChangeListener(ChangeListener listener);

	void removeChangeListener(ChangeListener listener);
}
