package com.renvorio.pacs.listtext.swingx.controls.treetable;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * One selection for the tree and the table of a tree table: the tree selection model follows the
 * list selection model the table uses (rows selected in the table select the tree paths of those
 * rows).
 */
@SuppressWarnings("serial")
public class TreeTableSelectionModelWrapper extends DefaultTreeSelectionModel implements ITreeTableSelectionModel {

	/**
	 * Gives access to the tree whose rows map to paths.
	 */
	private final JTreeTable treeTable;

	/** Set while the paths are taken from the list selection, so the list is not reset meanwhile. */
	private boolean updatingListSelectionModel;

	public TreeTableSelectionModelWrapper( JTreeTable treeTable ) {
		super();
		this.treeTable = treeTable;
		// Replaces the inherited row selection with one whose changes drive the tree paths.
		this.listSelectionModel = new DefaultListSelectionModel();
		this.listSelectionModel.addListSelectionListener( new ListSelectionListener() {
			@Override
			public void valueChanged( ListSelectionEvent e ) {
				updateSelectedPathsFromSelectedRows();
			}
		} );
	}

	@Override
	public TreeSelectionModel getTreeSelectionModel() {
		return this;
	}

	@Override
	public ListSelectionModel getListSelectionModel() {
		return listSelectionModel;
	}

	/**
	 * The list selection is kept while the tree paths follow it.
	 */
	@Override
	public void resetRowSelection() {
		// clearSelection and addSelectionPath call this while the paths follow the list. Skipping
		// it then keeps the list from being rebuilt mid-update.
		if ( !updatingListSelectionModel ) {
			updatingListSelectionModel = true;
			try {
				super.resetRowSelection();
			}
			finally {
				updatingListSelectionModel = false;
			}
		}
	}

	private void updateSelectedPathsFromSelectedRows() {
		// A list change caused by resetRowSelection itself must not rewrite the paths again.
		if ( updatingListSelectionModel ) {
			return;
		}
		updatingListSelectionModel = true;
		try {
			int min = listSelectionModel.getMinSelectionIndex();
			int max = listSelectionModel.getMaxSelectionIndex();
			clearSelection();
			// -1 means an empty selection; then the paths stay cleared.
			if ( min != -1 && max != -1 ) {
				for ( int row = min; row <= max; row++ ) {
					if ( listSelectionModel.isSelectedIndex( row ) ) {
						TreePath path = treeTable.getTree().getPathForRow( row );
						// Selected rows with no tree path are skipped.
						if ( path != null ) {
							addSelectionPath( path );
						}
					}
				}
			}
		}
		finally {
			updatingListSelectionModel = false;
		}
	}
}
