package com.dordarex.jvision.patinfo.hanging;

import com.renvorio.pacs.impaxee.gui.mvc.IPopupMenuAction;

import java.awt.Component;

/**
 * A special kind of {@link IPopupMenuAction} that can be performed from a
 * Swing component.
 */
public interface ISwingPopupAction extends IPopupMenuAction {

	/**
	 * Executes the action. Is called when the user selected this action from a
	 * SwingAction.
	 * 
	 * @param swingComponent
	 *            The swing component to use as parent, for example to center the Dialog.
	 */
	void performAction(Component swingComponent);
}
