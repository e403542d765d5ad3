/*
 * A JPanel whose three constructors pass through unchanged and whose tooltips get the scaled font
 * shared through MultiMonitorButton.
 */
package com.dordarex.gui.workarounds.multimonitor;

import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.JToolTip;

public class MultiMonitorPanel extends JPanel {

	public MultiMonitorPanel() {
	}

	public MultiMonitorPanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}

	public MultiMonitorPanel(LayoutManager layout) {
		super(layout);
	}

	@Override
	public JToolTip createToolTip() {
		JToolTip tip = super.createToolTip();
		tip.setFont(MultiMonitorButton.tooltipFont);
		return tip;
	}

}
