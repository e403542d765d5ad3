/*
 * A JRadioButton whose five constructors pass through unchanged; without a createToolTip override
 * its tooltips are built as JRadioButton builds them, not with the shared scaled font.
 */
package com.dordarex.gui.workarounds.multimonitor;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButton;

public class MultiMonitorRadioButton extends JRadioButton {

	public MultiMonitorRadioButton() {
	}

	public MultiMonitorRadioButton(String text) {
		super(text);
	}

	public MultiMonitorRadioButton(Icon icon) {
		super(icon);
	}

	public MultiMonitorRadioButton(String text, Icon icon) {
		super(text, icon);
	}

	public MultiMonitorRadioButton(Action action) {
		super(action);
	}

}
