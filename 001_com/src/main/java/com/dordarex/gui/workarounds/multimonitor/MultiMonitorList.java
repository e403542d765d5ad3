/*
 * A JList whose tooltips get the scaled font shared through MultiMonitorButton;
 * MultiMonitorCellRenderer builds one by default to read list colours.
 */
package com.dordarex.gui.workarounds.multimonitor;

import javax.swing.JList;
import javax.swing.JToolTip;
import javax.swing.ListModel;

public class MultiMonitorList<E> extends JList<E> {

	public MultiMonitorList() {
	}


	public MultiMonitorList(ListModel<E> dataModel) {
		super(dataModel);
	}	
	
	@Override
	public JToolTip createToolTip() {
		JToolTip tip = super.createToolTip();
		tip.setFont(MultiMonitorButton.tooltipFont);
		return tip;
	}
	
}
