/*
 * A JComboBox whose four constructors pass through unchanged; it overrides nothing, so it behaves
 * as a plain JComboBox, tooltips included.
 */
package com.dordarex.gui.workarounds.multimonitor;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class MultiMonitorComboBox<E> extends JComboBox<E> {
	
	public MultiMonitorComboBox() {
		super();
	}
	
	public MultiMonitorComboBox(E items[]) {
		super(items);
	}
	
	public MultiMonitorComboBox(ComboBoxModel<E> model) {
		super(model);
	}
	
	public MultiMonitorComboBox(Vector<E> items) {
		super(items);
	}

}
