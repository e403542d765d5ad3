/*
 * A JProgressBar whose five constructors pass through unchanged; it overrides nothing, so it acts
 * as a plain JProgressBar, tooltips included.
 */
package com.dordarex.gui.workarounds.multimonitor;

import javax.swing.BoundedRangeModel;
import javax.swing.JProgressBar;

public class MultiMonitorProgressBar extends JProgressBar {

	public MultiMonitorProgressBar() {
	}

	public MultiMonitorProgressBar(BoundedRangeModel newModel) {
		super(newModel);
	}

	public MultiMonitorProgressBar(int orient, int min, int max) {
		super(orient, min, max);
	}

	public MultiMonitorProgressBar(int min, int max) {
		super(min, max);
	}

	public MultiMonitorProgressBar(int orient) {
		super(orient);
	}
}
