/*
 * A MultiMonitorSlider whose label table components have their fonts scaled before JSlider
 * receives the table; its constructors pass through.
 */
package com.dordarex.gui.workarounds.multimonitor;

import com.renvorio.pacs.impaxee.gui.ComponentFactory;

import java.awt.Component;
import java.util.Dictionary;
import java.util.Enumeration;

import javax.swing.BoundedRangeModel;

public class MultiMonitorDiagnosticSlider extends MultiMonitorSlider {

	public MultiMonitorDiagnosticSlider() {
		super();
	}

	public MultiMonitorDiagnosticSlider(int orientation) {
		super(orientation);
	}

	public MultiMonitorDiagnosticSlider(BoundedRangeModel brm) {
		super(brm);
	}

	public MultiMonitorDiagnosticSlider(int min, int max) {
		super(min, max);
	}

	public MultiMonitorDiagnosticSlider(int min, int max, int value) {
		super(min, max, value);
	}

	public MultiMonitorDiagnosticSlider(int orientation, int min, int max, int value) {
		super(orientation, min, max, value);
	}

	@Override
	public void setLabelTable(Dictionary labels) {

		// A null table skips scaling and is still passed on to JSlider.
		if (labels != null) {
			Enumeration elements = labels.elements();
			while (elements.hasMoreElements()) {
				Object obj = elements.nextElement();
				// Only values are walked, not keys, and values that are not Components are left as
				// they are.
				if (obj instanceof Component) {
					ComponentFactory.instance.scaleFont((Component)obj);
				}
			}
		}
		super.setLabelTable(labels);
	}

}
