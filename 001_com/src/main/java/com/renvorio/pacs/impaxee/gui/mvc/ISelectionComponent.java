/*
 * Wraps a list-like widget: a view adds getContainer to its layout, popups go on getComponent, and
 * setModel rebinds the data.
 */
package com.renvorio.pacs.impaxee.gui.mvc;

import java.awt.Component;

import javax.annotation.Nonnull;
import javax.swing.ListModel;

public interface ISelectionComponent<E> {

	Component getContainer();

	Component getComponent();

	ListModel<E> getModel();

	void setModel(@Nonnull ISelectionModel<E> model);

	void setSelectedIndex(int selectedIndex);

	void addSelectionListener(ISelectionController<E> controller, ISelectionView<E> view);

}
