/*
 * A JLabel whose tooltips get the scaled font shared through MultiMonitorButton;
 * MultiMonitorCellRenderer extends it.
 */
package com.dordarex.gui.workarounds.multimonitor;

import javax.swing.JLabel;
import javax.swing.JToolTip;

public class MultiMonitorLabel extends JLabel {

	public MultiMonitorLabel() {
	}

	public MultiMonitorLabel(String text) {
		super(text);
	}

	@Override
	public JToolTip createToolTip() {
		JToolTip tip = super.createToolTip();
		tip.setFont(MultiMonitorButton.tooltipFont);
		return tip;
	}

}
