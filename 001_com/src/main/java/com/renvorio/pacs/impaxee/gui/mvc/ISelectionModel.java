package com.renvorio.pacs.impaxee.gui.mvc;

import javax.swing.ComboBoxModel;

/**
 * Combo box model that also exposes the selection as an index.
 */
public interface ISelectionModel<E> extends ComboBoxModel<E> {

	/**
	 * Returns the selection index.
	 *
	 * @return the selection index
	 */
	public int getSelectedIndex();
}
