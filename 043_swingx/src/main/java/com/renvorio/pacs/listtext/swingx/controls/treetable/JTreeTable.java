package com.renvorio.pacs.listtext.swingx.controls.treetable;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

/**
 * A TreeTable component that uses a JTree as a renderer (and editor) for the cells in a particular column in the
 * JTable.
 */

public class JTreeTable extends JTable {

	private static final long serialVersionUID = -9192467202445975997L;

	/** A subclass of JTree. */
	protected TreeTableCellRenderer tree;

	protected boolean ignoreClearSelection;

	public JTreeTable( ITreeTableModel treeTableModel, TableColumnModel columnModel ) {
		// Both models may be null here and JTable creates defaults. The real model is set below,
		// once the tree exists.
		super( null, columnModel != null ? columnModel : null );

		// The tree has to exist before setModel, because the adapter is built on it.
		tree = createTreeTableCellRenderer( treeTableModel );
		tree.setTreeTable( this );

		super.setModel( new TreeTableModelAdapter( treeTableModel, tree ) );
		// One wrapper serves as both the tree's and the table's selection model, so the two
		// selections stay in step.
		TreeTableSelectionModelWrapper selectionWrapper = createTreeTableSelectionModel();
		tree.setSelectionModel( selectionWrapper );
		setSelectionModel( selectionWrapper.getListSelectionModel() );

		// Tree rows must be exactly as high as table rows, or the tree column drifts out of line
		// with the other columns.
		tree.setRowHeight( getRowHeight() );
		setDefaultRenderer( ITreeTableModel.class, tree );
		setDefaultEditor( ITreeTableModel.class, new TreeTableCellEditor( this ) );
		setShowGrid( false );

		setIntercellSpacing( new Dimension( 0, 0 ) );
	}

	public JTreeTable( ITreeTableModel treeTableModel ) {
		this( treeTableModel, null );
	}

	/* Make sure the UI never tries to resize the editor. Returning -1 for the editing row in the tree column ensures
	 * the editor is never painted. */
	@Override
	public int getEditingRow() {
		return ( getColumnClass( editingColumn ) == ITreeTableModel.class ) ? -1 : editingRow;
	}

	/**
	 * Prevents from clearing selection, since this could cause an immediate unselection. This can happen when the
	 * changed rows are still marked as selected in the underlying (list) selection model, e. g. for ListSelection- or
	 * DefaultTableSelectionModel.
	 */
	@Override
	public void tableChanged( TableModelEvent tmE ) {
		// The flag is reset in finally, so an exception in super.tableChanged cannot leave
		// clearSelection disabled for good.
		ignoreClearSelection = true;
		try {
			super.tableChanged( tmE );
		}
		finally {
			ignoreClearSelection = false;
		}
	}

	@Override
	public void clearSelection() {
		if ( !ignoreClearSelection )
			super.clearSelection();
	}

	/** Returns the tree that is being shared between the model. */
	public JTree getTree() {
		return tree;
	}

	/**
	 * Returns the model for the Tree- and TableView.
	 */
	public ITreeTableModel getTreeTableModel() {
		return ( (TreeTableModelAdapter)getModel() ).getTreeTableModel();
	}

	@Override
	public void setRowHeight( int rowHeight ) {
		super.setRowHeight( rowHeight );
		// The tree field is null until the constructor body assigns it, so calls made while JTable
		// itself is being constructed must skip it.
		if ( tree != null && tree.getRowHeight() != rowHeight )
			tree.setRowHeight( getRowHeight() );
	}

	@Override
	public void updateUI() {
		super.updateUI();
		// Same null guard as setRowHeight: JTable's constructor can call updateUI before the tree
		// exists.
		if ( tree != null ) {
			tree.updateUI();
		}
	}

	/**
	 * Checks whether the given location (in viewport space) is within the expand control of the JTreeTable.
	 */
	public boolean isLocationInExpandControl( TreePath path, int mouseX, int mouseY ) {
		// A leaf has no expand control, so any location is outside it.
		if ( path == null || tree.getModel().isLeaf( path.getLastPathComponent() ) )
			return false;

		Insets i = tree.getInsets();
		Icon icon = UIManager.getIcon( "Tree.expandedIcon" );
		int rightIndent = UIManager.getInt( "Tree.rightChildIndent" );
		int leftIndent = UIManager.getInt( "Tree.leftChildIndent" );
		int totalIndent = rightIndent + leftIndent;
		boolean leftToRight = tree.getComponentOrientation().isLeftToRight();

		// Shifts the depth by one level depending on whether the root row and root handles take up
		// an indentation level.
		int depthOffset = 0;
		if ( tree.isRootVisible() ) {
			if ( tree.getShowsRootHandles() )
				depthOffset = 1;
		}
		else if ( !tree.getShowsRootHandles() )
			depthOffset = -1;

		// Falls back to 10 px when the look and feel defines no expanded icon.
		int boxWidth;
		if ( icon != null )
			boxWidth = icon.getIconWidth();
		else
			boxWidth = 10;

		// Example: leftIndent 7 and rightIndent 11 give totalIndent 18. A path of 3 nodes with
		// offset 0 gives 36, and left-to-right with inset 0 gives 36 - 11 + 1 = 26.
		int boxLeftX = totalIndent * ( path.getPathCount() - 1 + depthOffset );
		if ( leftToRight )
			boxLeftX = boxLeftX + i.left - rightIndent + 1;
		else
			boxLeftX = tree.getWidth() - boxLeftX - i.right + rightIndent - 1;

		// Centers the box on that x. With boxWidth 9 in left-to-right, 26 - 5 = 21, so x 21..29
		// counts as the control.
		boxLeftX = ( leftToRight ) ? boxLeftX - (int)Math.ceil( boxWidth / 2. ) : boxLeftX - (int)Math.floor( boxWidth / 2. );
		return ( mouseX >= boxLeftX && mouseX < boxLeftX + boxWidth );
	}

	public ITreeTableSelectionModel getTreeTableSelectionModel() {
		// This cast holds only while the tree still uses the wrapper installed by the constructor.
		return (ITreeTableSelectionModel)tree.getSelectionModel();
	}

	/**
	 * Called from the constructor, so an override runs before the subclass's own fields are
	 * initialized.
	 */
	protected TreeTableCellRenderer createTreeTableCellRenderer( ITreeTableModel treeTableModel ) {
		return new TreeTableCellRenderer( treeTableModel );
	}

	public TreeTableSelectionModelWrapper createTreeTableSelectionModel() {
		return new TreeTableSelectionModelWrapper( this );
	}
}
