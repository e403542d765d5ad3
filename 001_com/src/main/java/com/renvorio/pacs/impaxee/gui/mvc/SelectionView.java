/*
 * Panel that wraps one ISelectionComponent. The constructor adds the component's container,
 * connects its selection listener to the controller, registers the view, which hands it the
 * current model, and installs the popup listener. selectionChanged limits the index to the last
 * row.
 */
package com.renvorio.pacs.impaxee.gui.mvc;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.annotation.Nonnull;

public class SelectionView<E> extends AbstractSelectionView<E> {

	private final ISelectionComponent<E> list;

	public SelectionView(ISelectionController<E> controller, ISelectionComponent<E> listComponent, Object constraints) {
		this(controller, listComponent, new BorderLayout(), constraints);
	}

	public SelectionView(ISelectionController<E> controller, ISelectionComponent<E> listComponent, LayoutManager layout, Object constraints) {
		super(layout);
		this.list = listComponent;

		add(list.getContainer(), constraints);
		// The listener is attached before addView, because addView calls setModel through
		// setViewModel, and setModel detaches and reattaches this listener around the model swap.
		list.addSelectionListener(controller, this);
		controller.addView(this);
		// The listener goes on the inner widget rather than the scroll pane, so clicks on a JList
		// reach checkPopup.
		controller.installPopupMenu(list.getComponent());
	}

	private int getListSize() {
		return list.getModel().getSize();
	}

	@Override
	protected void setViewModelImpl(@Nonnull ISelectionModel<E> model) {
		list.setModel(model);
	}

	@Override
	public void selectionChanged(int index) {
		// Example: index 7 with 5 rows selects 4, and with an empty list min(0, -1) passes -1.
		list.setSelectedIndex(Math.min(index, getListSize() - 1));
	}
}
