/*
 * Serves as the editor for the tree column of a JTreeTable. Instead of opening an editor, it
 * forwards qualifying left-button mouse events on that column to the shared tree, which then
 * expands, collapses or selects. It always reports the cell as not editable.
 */
package com.renvorio.pacs.listtext.swingx.controls.treetable;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreePath;

public class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {

	private JTreeTable treeTable;

	public TreeTableCellEditor( JTreeTable treeTable ) {
		super();
		this.treeTable = treeTable;
	}

	@Override
	public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column ) {
		return treeTable.getTree();
	}

	@Override
	public boolean isCellEditable( EventObject e ) {
		if ( e instanceof MouseEvent ) {
			MouseEvent me = (MouseEvent)e;

			// Scans from the last column to the first, so the rightmost column whose class is
			// ITreeTableModel wins. If no such column exists, the index stays -1 and nothing is
			// forwarded.
			int treeColumnIndex = -1;
			for ( int index = treeTable.getColumnCount() - 1; index >= 0; index-- ) {
				if ( treeTable.getColumnClass( index ) == ITreeTableModel.class ) {
					treeColumnIndex = index;
					break;
				}
			}
			if ( treeColumnIndex >= 0 ) {
				// Row 0 serves only to get the column's x offset and width. The x coordinate is
				// made relative to the column, while y is kept as is.
				Rectangle cellRect = treeTable.getCellRect( 0, treeColumnIndex, true );
				int x = ( me.getX() - cellRect.x );
				int y = me.getY();

				// Forward the event to the tree, translated into the tree column's coordinates
				TreePath path = treeTable.getTree().getPathForLocation( cellRect.x + cellRect.width / 2, y );
				// The path is looked up at the column's horizontal middle, so any x within the row
				// finds the node. The expand-control test then uses the real translated x.
				boolean inExpandCtrl = ( path != null && treeTable.isLocationInExpandControl( path, x, y ) );
				// Since && binds tighter than ||, the event is forwarded in two cases: a press
				// outside the expand control whose only modifier is button 1, or any left-button
				// event on the expand control.
				if ( !inExpandCtrl && me.getModifiersEx() == InputEvent.BUTTON1_DOWN_MASK || inExpandCtrl
						&& SwingUtilities.isLeftMouseButton( me ) ) {
					MouseEvent newME = new MouseEvent( treeTable.getTree(), me.getID(), me.getWhen(), me.getModifiers(), x, y,
							me.getClickCount(), me.isPopupTrigger() );
					treeTable.getTree().dispatchEvent( newME );
				}
			}
		}
		// Returning false keeps the table out of editing mode; the tree has already handled the
		// forwarded event.
		return false;
	}

}
