/*
 * Extends the tree model with per-column name, type, value and editability, so each tree node also
 * acts as one table row.
 */
package com.renvorio.pacs.listtext.swingx.controls.treetable;

import javax.swing.tree.TreeModel;

public interface ITreeTableModel extends TreeModel {

	public int getColumnCount();

	public String getColumnName( int column );

	public Class getColumnClass( int column );

	public Object getValueAt( Object node, int column );

	public boolean isCellEditable( Object node, int column );

	public void setValueAt( Object aValue, Object node, int column );

}
