/*
 * A JToggleButton whose five constructors pass through unchanged and whose tooltips get the scaled
 * font shared through MultiMonitorButton.
 */
package com.dordarex.gui.workarounds.multimonitor;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.JToolTip;

public class MultiMonitorToggleButton extends JToggleButton {

	public MultiMonitorToggleButton() {
	}

	public MultiMonitorToggleButton(String text) {
		super(text);
	}

	public MultiMonitorToggleButton(Icon icon) {
		super(icon);
	}

	public MultiMonitorToggleButton(String text, Icon icon) {
		super(text, icon);
	}

	public MultiMonitorToggleButton(Action action) {
		super(action);
	}
	
	/**
	 * Each call builds a fresh tooltip and sets the shared font on it.
	 */
	@Override
	public JToolTip createToolTip() {
		JToolTip tip = super.createToolTip();
		tip.setFont(MultiMonitorButton.tooltipFont);
		return tip;
	}
	
}
