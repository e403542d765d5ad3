package com.renvorio.pacs.impaxee.gui.mvc;

import java.awt.Component;

import javax.annotation.Nonnull;

/**
 * View that shows a selection model and follows selection changes by index.
 */
public interface ISelectionView<E> {

	public void setViewModel(@Nonnull ISelectionModel<E> selectionModel);

	/**
	 * A selection has been changed.
	 *
	 * @param activeSelection selection index of the new selection
	 */
	public void selectionChanged(int activeSelection);
	
	public Component getUIComponent();

}
