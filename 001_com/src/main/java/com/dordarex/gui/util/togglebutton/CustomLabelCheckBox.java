/*
 * A CustomLabelToggleButton whose toggle part is a check box from ComponentFactory, driven by the
 * given action.
 */
package com.dordarex.gui.util.togglebutton;

import com.renvorio.pacs.impaxee.gui.ComponentFactory;

import javax.swing.AbstractAction;

/**
 * CheckBox with configurable label.
 */
public class CustomLabelCheckBox extends CustomLabelToggleButton {
	
	public CustomLabelCheckBox(AbstractAction action) {
		init(action, ComponentFactory.instance.createCheckBox());
	}
	
}
