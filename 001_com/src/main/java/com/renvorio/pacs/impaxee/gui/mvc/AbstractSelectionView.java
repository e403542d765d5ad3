/*
 * JPanel base for selection views. setViewModel is final: it installs the model through
 * setViewModelImpl, then pushes the model's selection through selectionChanged, or -1 when the
 * model is empty or has no selection.
 */
package com.renvorio.pacs.impaxee.gui.mvc;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.annotation.Nonnull;
import javax.swing.JPanel;

public abstract class AbstractSelectionView<E> extends JPanel implements ISelectionView<E> {

	protected AbstractSelectionView(LayoutManager layout) {
		super(layout);
	}

	@Override
	public final void setViewModel(@Nonnull ISelectionModel<E> model) {
		setViewModelImpl(model);
		int selectedIndex = model.getSelectedIndex();
		if (selectedIndex >= 0 && model.getSize() > 0) {
			selectionChanged(selectedIndex);
		} else {
			selectionChanged(-1);
		}
	}

	protected abstract void setViewModelImpl(@Nonnull ISelectionModel<E> model);

	@Override
	public Component getUIComponent() {
		return this;
	}
}
