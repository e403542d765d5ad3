/*
 * Single-selection JList with a scaled font. The no-argument constructor installs a new
 * SelectionModel, and the public constructor also sets the cell renderer.
 */
package com.renvorio.pacs.impaxee.gui.mvc;

import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorList;

import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

public class SelectionList<E> extends MultiMonitorList<E> {
	
	protected SelectionList() {
		this(new SelectionModel<E>());
	}

	private SelectionList(ISelectionModel<E> model) {
		super();
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		ComponentFactory.instance.scaleFont(this);

		setModel(model);
	}
	
	public SelectionList(ListCellRenderer<E> cellRenderer) {
		this();
		setCellRenderer(cellRenderer);
	}
}
