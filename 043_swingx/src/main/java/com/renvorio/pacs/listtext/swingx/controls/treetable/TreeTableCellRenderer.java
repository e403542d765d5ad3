package com.renvorio.pacs.listtext.swingx.controls.treetable;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;

/**
 * The tree of a {@link JTreeTable}: it renders the tree column of each table row by painting the
 * tree shifted so that the row being rendered shows in the cell.
 */
@SuppressWarnings("serial")
public class TreeTableCellRenderer extends JTree implements TableCellRenderer {

	private JTreeTable treeTable;

	/** The table row being painted. */
	private int visibleRow;

	public TreeTableCellRenderer( ITreeTableModel model ) {
		super( model );
	}

	public void setTreeTable( JTreeTable treeTable ) {
		this.treeTable = treeTable;
	}

	public JTreeTable getTreeTable() {
		return treeTable;
	}

	/**
	 * The tree is as high as the table, so every row can be painted into its cell.
	 */
	@Override
	public void setBounds( int x, int y, int w, int h ) {
		// The tree stays at y 0 and as high as the table, so every row lies inside it and can be
		// painted.
		super.setBounds( x, 0, w, treeTable != null ? treeTable.getHeight() : h );
	}

	@Override
	public void paint( Graphics g ) {
		// This moves the rendered row to the cell's top. Row 3 at height 16 shifts by -48. It
		// relies on a fixed row height.
		g.translate( 0, -visibleRow * getRowHeight() );
		super.paint( g );
	}

	@Override
	public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column ) {
		setBackground( isSelected ? table.getSelectionBackground() : table.getBackground() );
		setForeground( isSelected ? table.getSelectionForeground() : table.getForeground() );
		// This is remembered for the paint that follows.
		visibleRow = row;
		return this;
	}
}
