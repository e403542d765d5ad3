/*
 * A JCheckBox whose constructors pass through to JCheckBox and whose tooltips get the scaled font
 * from MultiMonitorButton.
 */
package com.dordarex.gui.workarounds.multimonitor;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JToolTip;

public class MultiMonitorCheckbox extends JCheckBox {

	public MultiMonitorCheckbox() {
	}

	public MultiMonitorCheckbox(String text) {
		super(text);
	}

	public MultiMonitorCheckbox(Icon icon) {
		super(icon);
	}

	public MultiMonitorCheckbox(String text, Icon icon) {
		super(text, icon);
	}

	public MultiMonitorCheckbox(Action action) {
		super(action);
	}
	
	/**
	 * Only the font is changed; the tooltip is otherwise as JCheckBox builds it.
	 */
	@Override
	public JToolTip createToolTip() {
		JToolTip tip = super.createToolTip();
		tip.setFont(MultiMonitorButton.tooltipFont);
		return tip;
	}
}
