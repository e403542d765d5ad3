/*
 * Defines a toolbar action, bound to Alt+F3, that opens the window level values dialog on the main
 * frame and then has the shared WindowingValuesManager instance write its values. The caption,
 * tooltip and group come from message keys and a group constant of the base action.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.windowing.WindowingValuesManager;
import com.dordarex.jvision.main.windowing.gui.WindowingValuesDlg;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * Opens the window level dialog.
 *
 */
public class WindowingDialogAction extends AbstractPAction {

	public static final String ID = "WINDOWING_DIALOG";

	@Override
	public String getCaption() {
		return Messages.getString("ACTION_MAIN_WINDOWINGVALUES_OPEN");
	}

	@Override
	public String getGroupName() {
		return AbstractPAction.WINDOW_LEVEL_GROUP;
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public KeyShortcut getDefaultShortcut() {
		return new KeyShortcut(KeyEvent.VK_F3, KeyEvent.ALT_MASK);
	}

	@Override
	public String getToolTipText() {
		return Messages.getString("ACTION_MAIN_WINDOWINGVALUES_OPEN_DESCRIPTION");
	}

	@Override
	public boolean perform(Component uiComponent) {
		// Listeners are notified before the dialog is created.
		notifyActionPerformed();

		WindowingValuesDlg dlg = new WindowingValuesDlg(JVision2.getMainFrame());
		dlg.setVisible(true);
		// This runs only after setVisible has returned, so whatever the dialog left in the manager
		// is written at that point.
		WindowingValuesManager.instance.write();
		return true;
	}

}
