/*
 * A JDoubleField whose font is scaled once in the constructor and whose tooltips get the scaled
 * font shared through MultiMonitorButton.
 */
package com.dordarex.gui.workarounds.multimonitor;

import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.listtext.swingx.controls.JDoubleField;

import javax.swing.JToolTip;

public class MultiMonitorDoubleField extends JDoubleField {

	public MultiMonitorDoubleField(Double initialValue, boolean isSigned, int columns) {
		super(initialValue, isSigned, columns);
		ComponentFactory.instance.scaleFont(this);
	}

	@Override
	public JToolTip createToolTip() {
		JToolTip tip = super.createToolTip();
		tip.setFont(MultiMonitorButton.tooltipFont);
		return tip;
	}
}
