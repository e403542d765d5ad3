package com.renvorio.pacs.listtext.swingx.controls.treetable;

/**
 * Cell editor base keeping the editor listeners; the edited value is null unless a subclass
 * tells it.
 */
@SuppressWarnings("serial")
public abstract class AbstractCellEditor extends javax.swing.AbstractCellEditor {

	@Override
	public Object getCellEditorValue() {
		// This always returns null unless a subclass overrides it.
		return null;
	}
}
