/*
 * A JMenuItem whose five constructors pass through unchanged and whose tooltips get the scaled
 * font shared through MultiMonitorButton.
 */
package com.dordarex.gui.workarounds.multimonitor;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JToolTip;

public class MultiMonitorMenuItem extends JMenuItem {

	public MultiMonitorMenuItem() {
	}

	public MultiMonitorMenuItem(String text) {
		super(text);
	}

	public MultiMonitorMenuItem(Icon icon) {
		super(icon);
	}

	public MultiMonitorMenuItem(String text, Icon icon) {
		super(text, icon);
	}

	public MultiMonitorMenuItem(Action action) {
		super(action);
	}
	
	/**
	 * The font is set after the superclass creates the tooltip, replacing the one it was given.
	 */
	@Override
	public JToolTip createToolTip() {
		JToolTip tip = super.createToolTip();
		tip.setFont(MultiMonitorButton.tooltipFont);
		return tip;
	}
	
}
