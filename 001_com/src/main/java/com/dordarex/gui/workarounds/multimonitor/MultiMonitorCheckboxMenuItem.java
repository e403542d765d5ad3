/*
 * A JCheckBoxMenuItem whose five constructors pass through unchanged; unlike MultiMonitorMenuItem
 * it does not override createToolTip, so its tooltips are built as JCheckBoxMenuItem builds them.
 */
package com.dordarex.gui.workarounds.multimonitor;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

public class MultiMonitorCheckboxMenuItem extends JCheckBoxMenuItem {

	public MultiMonitorCheckboxMenuItem() {
	}

	public MultiMonitorCheckboxMenuItem(String text) {
		super(text);
	}

	public MultiMonitorCheckboxMenuItem(Icon icon) {
		super(icon);
	}

	public MultiMonitorCheckboxMenuItem(String text, Icon icon) {
		super(text, icon);
	}

	public MultiMonitorCheckboxMenuItem(Action action) {
		super(action);
	}
}
