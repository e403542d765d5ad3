/*
 * A JComponent whose tooltips get the scaled font shared through MultiMonitorButton.
 */
package com.dordarex.gui.workarounds.multimonitor;

import javax.swing.JComponent;
import javax.swing.JToolTip;

public class MultiMonitorComponent extends JComponent {

	@Override
	public JToolTip createToolTip() {
		JToolTip tip = super.createToolTip();
		tip.setFont(MultiMonitorButton.tooltipFont);
		return tip;
	}

}
