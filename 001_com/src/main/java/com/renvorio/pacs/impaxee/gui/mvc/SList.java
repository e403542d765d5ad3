/*
 * Adapts a JList inside a scroll pane that scrolls vertically only. setModel detaches the
 * selection listener, swaps the model, recomputes the pane's preferred size, restores the
 * selection and then reattaches the listener. The preferred size is either the fixed size from the
 * constructor or is derived from the rendered size of the first row. The listener reports each
 * selection change to the controller as an activation or, when nothing is selected, a
 * deactivation.
 */
package com.renvorio.pacs.impaxee.gui.mvc;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;

import java.awt.Component;
import java.awt.Dimension;

import javax.annotation.Nonnull;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SList<E> implements ISelectionComponent<E> {
	
	/**
	 * Number of rows used both as the default visible height and as the distance of one page
	 * scroll.
	 */
	private static final int ITEMS_PER_BLOCK = 5;
	
	private final JScrollPane pane;
	private final JList<E> list;
	private final Dimension preferredSize;

	private ListSelectionListener listSelectionListener;
	/**
	 * Only read when the size is derived from the first row.
	 */
	private Boolean fitHorizontal;

	public SList(JList<E> listComponent, Dimension prefSize, Boolean fitHorizontal) {
		this.fitHorizontal = fitHorizontal;
		this.list = listComponent;
		this.pane = ComponentFactory.instance.createScrollPane(list,
				 JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				 JScrollPane.HORIZONTAL_SCROLLBAR_NEVER,
				 true, false);

		this.preferredSize = prefSize;
		// No model exists yet, so the pane gets the fixed size, or null when none was given.
		calculatePreferredSize(null);
		
		list.setOpaque(false);
	}
	
	@Override
	public void addSelectionListener(final ISelectionController<E> controller, final ISelectionView<E> view) {
		if (listSelectionListener != null) {
			list.removeListSelectionListener(listSelectionListener);
		}
		listSelectionListener = new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				int index = getSelectedIndex();
				if (index >= 0) {
					controller.selectionActivated(view.getUIComponent(), index);
				} else {
					controller.selectionDeactivated();
				}
			}
		};
		list.addListSelectionListener(listSelectionListener);
	}
	
	@Override
	public Component getContainer() {
		return pane;
	}

	@Override
	public JList<E> getComponent() {
		return list;
	}

	@Override
	public ListModel<E> getModel() {
		return list.getModel();
	}

	@Override
	public void setModel(@Nonnull ISelectionModel<E> model) {
		// With the listener off, the model swap and the restored selection do not reach the
		// controller.
		list.removeListSelectionListener(listSelectionListener);
		list.setModel(model);
		calculatePreferredSize(model);
		setSelectedIndex(model.getSelectedIndex());
		list.addListSelectionListener(listSelectionListener);
	}

	private void calculatePreferredSize(ISelectionModel<E> model) {
		Dimension prefSize = preferredSize;
		// A size is derived only when no fixed size was given and a model exists; an empty model
		// leaves the preferred size null.
		if (prefSize == null && model != null) {
			if (model.getSize() > 0) {
				int index = 0;
				// The first element is rendered unselected and unfocused, and its size stands for
				// every row; one scroll unit is one row.
				Component comp = list.getCellRenderer().getListCellRendererComponent(list, model.getElementAt(index), index, false, false);
				prefSize = comp.getPreferredSize();
				pane.getVerticalScrollBar().setUnitIncrement(prefSize.height);
				int width = prefSize.width;
				if (fitHorizontal) {
					// Width is at least 250 scaled units; height is the parent's height minus 40,
					// so the pane needs a parent at this point. While the parent is not yet laid
					// out, the height falls back to five rows.
					width = Math.max(GUI.getScaledDiagnosticInt(250), width);
					int fitHeight = getContainer().getParent().getHeight() - GUI.getScaledDiagnosticInt(40);
					// Example: with scaled values of 250 and 40, a 180-wide row and a 600-high
					// parent give 250 x 560.
					prefSize = new Dimension(width, fitHeight > 0 ? fitHeight : ITEMS_PER_BLOCK * prefSize.height);
				} else {
					// Example: a row 120 wide and 20 high gives 120 x 100, and the block increment
					// of 100 then pages five rows.
					prefSize = new Dimension(width, ITEMS_PER_BLOCK * prefSize.height);
				}
				pane.getVerticalScrollBar().setBlockIncrement(prefSize.height);
			}
		}
		pane.setPreferredSize(prefSize);
	}
	
	private int getSelectedIndex() {
		return list.getSelectedIndex();
	}
	
	@Override
	public void setSelectedIndex(int index) {
		list.setSelectedIndex(index);
		// Scrolls the pane so the selected row is in view.
		list.ensureIndexIsVisible(index);
	}
}
