/*
 * Adds setting the selection by index to a model that is both an ISelectionModel and a mutable
 * combo-box model.
 */
package com.renvorio.pacs.impaxee.gui.mvc;

import javax.swing.MutableComboBoxModel;

public interface IMutableSelectionModel<E> extends ISelectionModel<E>, MutableComboBoxModel<E> {

	void setSelectedIndex(int index);
}
