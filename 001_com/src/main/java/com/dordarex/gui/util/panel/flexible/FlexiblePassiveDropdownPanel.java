package com.dordarex.gui.util.panel.flexible;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;

/**
 * Click popup and dialog panel whose popup is anchored at the trigger component; it closes on a
 * click outside rather than on mouse exit.
 */
public class FlexiblePassiveDropdownPanel extends FlexiblePassivePanel {

	/**
	 * A simple convenience FlexiblePanel subclass which is tailored to open from a client, e.g. combo box.
	 * It needs to be explicitly positioned at the client position when popping out.
	 * 
	 * @param dialogTitle dialog title if the panel is popped out to separate window.
	 * @param parentContainer parent, which the panel is docked or popped up to.
	 * @param mouseOverStateControl whether to provide mouse over state control of the panel.
	 * @param popupMenuStateControl whether to offer popup menu state control of the panel.
	 */
	public FlexiblePassiveDropdownPanel(String dialogTitle, JComponent parentContainer, boolean mouseOverStateControl,
										boolean popupMenuStateControl) {
		super(dialogTitle, parentContainer, mouseOverStateControl, popupMenuStateControl);
	}

	@Override
	protected Visualizer newMouseClickPopupVisualizer(Container panel, Container parentContainer, Component mouseSensor) {
		return new MouseClickDropdownVisualizer((FlexiblePanel) panel, parentContainer, mouseSensor, getMouseClickEventCondition());
	}

}
