/*
 * Registers a markup-group action that re-selects the previously used mouse sub-mode, so a
 * measurement tool can be used again without picking it. Its perform method restores that sub-mode
 * on the global mouse mode and then passes it to MouseModeActionProvider.
 */
package com.dordarex.jvision.vis.event.mouse;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseModeActionProvider;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseModeInfoGlobal;

import java.awt.Component;
import java.awt.event.MouseEvent;

public class LastMeasurementAction extends AbstractPAction {
	
	public static final String ID = "PERFORM_LAST_MEASUREMENT";

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public KeyShortcut getDefaultShortcut() {
		// MouseEvent.getMaskForButton(5) yields the AWT extended modifier mask of the fifth mouse
		// button, so the default binding involves that button.
		return new KeyShortcut(400, MouseEvent.getMaskForButton(5));
	}

	@Override
	public String getGroupName() {
		return MARKUPS_GROUP;
	}

	@Override
	public String getCaption() {
		return Messages.getString("RepeatLastMeasurement"); //$NON-NLS-1$
	}

	@Override
	public String getToolTipText() {
		return Messages.getString("RepeatLastMeasurement.ToolTip"); //$NON-NLS-1$
	}

	@Override
	public boolean perform(Component uiComponent) {
		notifyActionPerformed();

		MouseModeInfoGlobal mouseMode = MouseModeInfoGlobal.getInstance();
		// The global mode must switch back first, so that getSubMode below returns the restored
		// sub-mode; perform always reports success.
		mouseMode.setLastSubMode();
		MouseModeActionProvider.setSubMode(mouseMode.getSubMode());
		return true;
	}

}
