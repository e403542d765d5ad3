/*
 * Adapts a JComboBox to ISelectionComponent, with the combo box serving as both container and
 * component. One action listener sends each change to the controller, as selectionActivated when
 * an index is selected and selectionDeactivated otherwise. setModel detaches that listener while
 * it swaps the model and restores the selection.
 */
package com.renvorio.pacs.impaxee.gui.mvc;

import com.renvorio.pacs.impaxee.gui.ComponentFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.annotation.Nonnull;
import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

public class SComboBox<E> implements ISelectionComponent<E> {

	private final JComboBox<E> comboBox;

	/**
	 * Holds at most one listener; each call to addSelectionListener replaces it.
	 */
	private ActionListener selectionListener;

	public SComboBox(JComboBox<E> comboBox, Dimension prefSize) {
		this.comboBox = comboBox;
		this.comboBox.setPreferredSize(prefSize);
	}

	public static <T> SComboBox<T> create(Class<T> clazz) {
		// The cast picks the renderer overload; null keeps the combo box's default renderer.
		return create(clazz, (ListCellRenderer<? super T>) null);
	}

	public static <T> SComboBox<T> create(Class<T> clazz, ListCellRenderer<? super T> renderer) {
		JComboBox<T> comp = ComponentFactory.instance.createMultiMonitorComboBox(clazz);
		if (renderer != null) {
			comp.setRenderer(renderer);
		}
		// Passing null to setPreferredSize leaves the size to the look and feel.
		return new SComboBox<T>(comp, null);
	}

	@Override
	public void addSelectionListener(final ISelectionController<E> controller, final ISelectionView<E> view) {
		// The earlier listener is removed so that calling this method again does not forward every
		// change twice.
		if (selectionListener != null) {
			comboBox.removeActionListener(selectionListener);
		}
		selectionListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				int index = getSelectedIndex();
				if (index >= 0) {
					controller.selectionActivated(view.getUIComponent(), index);
				} else {
					controller.selectionDeactivated();
				}
			}
		};
		comboBox.addActionListener(selectionListener);
	}

	@Override
	public Component getContainer() {
		return getComponent();
	}

	@Override
	public JComboBox<E> getComponent() {
		return comboBox;
	}

	@Override
	public ListModel<E> getModel() {
		return comboBox.getModel();
	}

	@Override
	public void setModel(@Nonnull ISelectionModel<E> model) {
		// The model swap and the restored selection fire action events; with the listener off, the
		// controller does not see them as user activations.
		comboBox.removeActionListener(selectionListener);
		comboBox.setModel(model);
		setSelectedIndex(model.getSelectedIndex());
		comboBox.addActionListener(selectionListener);
	}

	private int getSelectedIndex() {
		return comboBox.getSelectedIndex();
	}

	@Override
	public void setSelectedIndex(int index) {
		// A negative index is ignored, so a model without a selection leaves the combo box as
		// setModel left it.
		if (index >= 0) {
			comboBox.setSelectedIndex(index);
		}
	}
}
