package com.renvorio.pacs.impaxee.gui.mvc;

import java.awt.Component;

/**
 * Controller that owns the selection and is told by views when the user activates or clears one.
 */
interface ISelectionController<E> {

	public void addView(ISelectionView<E> view);

	public void removeView(ISelectionView<E> view);

	/**
	 * Adds a mouse listener to create for each of the given component a popup menu.
	 *
	 * @param comp the component to install the popup menu
	 */
	public void installPopupMenu(Component comp);

	/**
	 * Activate selection. Has to be called by one of the created views.
	 *
	 * @param view the activation component
	 * @param activatedIndex the activated selection index
	 */
	public void selectionActivated(Component view, int activatedIndex);

	/**
	 * Deactivates the current selection.
	 */
	public void selectionDeactivated();

}
