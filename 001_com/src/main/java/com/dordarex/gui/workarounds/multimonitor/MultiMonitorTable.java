/*
 * A JTable built from a table model and optionally a column model, whose tooltips get the scaled
 * font shared through MultiMonitorButton.
 */
package com.dordarex.gui.workarounds.multimonitor;

import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class MultiMonitorTable extends JTable {

	public MultiMonitorTable(TableModel dm, TableColumnModel cm) {
		super(dm, cm);
	}

	public MultiMonitorTable(TableModel dm) {
		super(dm);
	}

	@Override
	public JToolTip createToolTip() {
		JToolTip tip = super.createToolTip();
		tip.setFont(MultiMonitorButton.tooltipFont);
		return tip;
	}
}
