/*
 * Draws every header cell with one label, setting its text, sort icon and the header's font on
 * each call. An arrow shows only when the primary sort key of the table's row sorter is the cell's
 * column. For any other column, or when there is no sorter or sort key, the cell has no icon.
 */
package com.renvorio.pacs.listtext.swingx.controls;

import com.renvorio.pacs.base.swing.IComponentFactory;

import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Table header renderer showing the column name and, on the column the table is sorted by first, an
 * arrow of the sort direction.
 */
public class SortableTableHeaderRenderer implements TableCellRenderer {

	/**
	 * Shared by all header cells, so each call must set every property that can differ between
	 * them.
	 */
	private final JLabel label;

	public SortableTableHeaderRenderer(IComponentFactory componentFactory) {
		this.label = componentFactory != null ? componentFactory.createLabel("") : new JLabel(); //$NON-NLS-1$
		// LEADING puts the text before the icon, so the arrow follows the column name.
		this.label.setHorizontalTextPosition(SwingConstants.LEADING);
		this.label.setBorder(UIManager.getBorder("TableHeader.cellBorder")); //$NON-NLS-1$
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		label.setText(value == null ? "" : value.toString()); //$NON-NLS-1$
		label.setIcon(getSortIcon(table, column));
		if (table != null && table.getTableHeader() != null) {
			label.setFont(table.getTableHeader().getFont());
		}
		return label;
	}

	private Icon getSortIcon(JTable table, int column) {
		RowSorter<?> sorter = table == null ? null : table.getRowSorter();
		if (sorter == null) {
			return null;
		}
		List<? extends RowSorter.SortKey> keys = sorter.getSortKeys();
		// Sort keys hold model indexes, while column is a view index. If model column 2 is dragged
		// to view position 0, converting 0 gives 2, which matches the key.
		if (keys.isEmpty() || keys.get(0).getColumn() != table.convertColumnIndexToModel(column)) {
			return null;
		}
		SortOrder order = keys.get(0).getSortOrder();
		if (order == SortOrder.ASCENDING) {
			return ArrowIcon.getUpArrowIcon(label.getForeground());
		}
		if (order == SortOrder.DESCENDING) {
			return ArrowIcon.getDownArrowIcon(label.getForeground());
		}
		// This covers SortOrder.UNSORTED, which shows no arrow.
		return null;
	}
}
