package com.renvorio.pacs.impaxee.gui.mvc;

import javax.swing.DefaultComboBoxModel;

/**
 * Mutable combo box model whose selection can also be read and set by index.
 */
public class SelectionModel<E> extends DefaultComboBoxModel<E> implements IMutableSelectionModel<E> {

	@Override
	public int getSelectedIndex() {
		Object selected = getSelectedItem();
		// Gives -1 when nothing is selected or when the selected item is not in the list, since
		// getIndexOf then returns -1.
		return selected == null ? -1 : getIndexOf(selected);
	}

	/**
	 * An index out of range clears the selection.
	 */
	@Override
	public void setSelectedIndex(int index) {
		if (index >= 0 && index < getSize()) {
			setSelectedItem(getElementAt(index));
		} else {
			setSelectedItem(null);
		}
	}
}
