package com.renvorio.pacs.listtext.swingx.controls.treetable;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * Table model over the visible rows of the tree of a tree table: row i is the node the tree shows
 * in row i, its columns are the columns of the {@link ITreeTableModel}. Expanding, collapsing and
 * changes of the tree model change the rows.
 */
@SuppressWarnings("serial")
public class TreeTableModelAdapter extends AbstractTableModel {

	private final ITreeTableModel treeTableModel;

	private final JTree tree;

	public TreeTableModelAdapter( ITreeTableModel treeTableModel, JTree tree ) {
		this.treeTableModel = treeTableModel;
		this.tree = tree;

		tree.addTreeExpansionListener( new TreeExpansionListener() {
			@Override
			public void treeExpanded( TreeExpansionEvent event ) {
				// Expanding or collapsing changes which rows exist, so the whole table refreshes
				// at once.
				fireTableDataChanged();
			}

			@Override
			public void treeCollapsed( TreeExpansionEvent event ) {
				fireTableDataChanged();
			}
		} );

		// the tree updates its rows in its own model listener first, so the table follows later
		treeTableModel.addTreeModelListener( new TreeModelListener() {
			@Override
			public void treeNodesChanged( TreeModelEvent e ) {
				// Every kind of model change refreshes the whole table.
				delayedFireTableDataChanged();
			}

			@Override
			public void treeNodesInserted( TreeModelEvent e ) {
				delayedFireTableDataChanged();
			}

			@Override
			public void treeNodesRemoved( TreeModelEvent e ) {
				delayedFireTableDataChanged();
			}

			@Override
			public void treeStructureChanged( TreeModelEvent e ) {
				delayedFireTableDataChanged();
			}
		} );
	}

	public ITreeTableModel getTreeTableModel() {
		return treeTableModel;
	}

	@Override
	public int getColumnCount() {
		return treeTableModel.getColumnCount();
	}

	@Override
	public String getColumnName( int column ) {
		return treeTableModel.getColumnName( column );
	}

	@Override
	public Class<?> getColumnClass( int column ) {
		return treeTableModel.getColumnClass( column );
	}

	@Override
	public int getRowCount() {
		// One table row per visible tree row; collapsed children are not counted.
		return tree.getRowCount();
	}

	/**
	 * @return the node the tree shows in the row, null outside the rows
	 */
	protected Object nodeForRow( int row ) {
		TreePath path = tree.getPathForRow( row );
		// Null for rows outside the tree's visible rows.
		return path == null ? null : path.getLastPathComponent();
	}

	@Override
	public Object getValueAt( int row, int column ) {
		Object node = nodeForRow( row );
		// Cells of rows without a node read as null.
		return node == null ? null : treeTableModel.getValueAt( node, column );
	}

	@Override
	public boolean isCellEditable( int row, int column ) {
		Object node = nodeForRow( row );
		// Rows without a node are never editable.
		return node != null && treeTableModel.isCellEditable( node, column );
	}

	@Override
	public void setValueAt( Object value, int row, int column ) {
		Object node = nodeForRow( row );
		// Writes to rows without a node are dropped.
		if ( node != null ) {
			treeTableModel.setValueAt( value, node, column );
		}
	}

	private void delayedFireTableDataChanged() {
		// This is queued on the event dispatch thread and runs after the current event is handled.
		SwingUtilities.invokeLater( new Runnable() {
			@Override
			public void run() {
				fireTableDataChanged();
			}
		} );
	}
}
