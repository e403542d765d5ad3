/*
 * JTable whose renderers pass through NiceTableCellRenderer.wrap: default renderers set per class
 * and the renderer of each added column are wrapped, so the theme's rollover colors and borders
 * apply without extra setup. setRendererWithCustomHoverEffect skips the wrapping for renderers
 * that handle hovering themselves.
 */
package com.renvorio.pacs.listtext.swingx.plaf.synth;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class NiceTable extends JTable {

	public NiceTable() {
		super();
	}

	public NiceTable(TableModel dm) {
		super(dm);
	}

	public NiceTable(TableModel dm, TableColumnModel cm) {
		super(dm, cm);
	}

	public NiceTable(Object[][] rowData, String[] columnNames) {
		super(rowData, columnNames);
	}

	@Override
	public void setDefaultRenderer(Class<?> columnClass, TableCellRenderer renderer) {
		super.setDefaultRenderer(columnClass, NiceTableCellRenderer.wrap(renderer));
	}

	public void setRendererWithCustomHoverEffect(Class<?> columnClass, TableCellRenderer renderer) {
		super.setDefaultRenderer(columnClass, renderer);
	}

	@Override
	public void addColumn(TableColumn aColumn) {
		aColumn.setCellRenderer(NiceTableCellRenderer.wrap(aColumn.getCellRenderer()));
		super.addColumn(aColumn);
	}

}
