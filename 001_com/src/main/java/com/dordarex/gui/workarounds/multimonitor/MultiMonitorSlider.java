/*
 * A JSlider whose six constructors pass through unchanged; it overrides nothing, and
 * MultiMonitorDiagnosticSlider extends it to scale label fonts.
 */
package com.dordarex.gui.workarounds.multimonitor;

import javax.swing.BoundedRangeModel;
import javax.swing.JSlider;

public class MultiMonitorSlider extends JSlider {

	public MultiMonitorSlider() {
		super();
	}

	public MultiMonitorSlider(BoundedRangeModel brm) {
		super(brm);
	}

	public MultiMonitorSlider(int orientation, int min, int max, int value) {
		super(orientation, min, max, value);
	}

	public MultiMonitorSlider(int min, int max, int value) {
		super(min, max, value);
	}

	public MultiMonitorSlider(int min, int max) {
		super(min, max);
	}

	public MultiMonitorSlider(int orientation) {
		super(orientation);
	}

}
