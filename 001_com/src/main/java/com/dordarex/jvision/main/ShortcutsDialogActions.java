/*
 * An action that opens the shortcut list dialog (ActionsDlg), belongs to the general group, and
 * defaults to F2 with modifier value 8. The dialog's owner is the frame of the component that
 * triggered the action when that frame is a JFrame, and the main frame otherwise.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.dordarex.jvision.keypress.gui.ActionsDlg;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;

public class ShortcutsDialogActions extends AbstractPAction {

	/**
	 * ShortcutHelpModule looks up this action in the registry by this ID.
	 */
	public static final String ID = "SHOW_SHORTCUTS";

	public ShortcutsDialogActions() {
		// The icon resource name is handed to the base class.
		super("shortcut_dialog.svg");
	}

	@Override
	public String getCaption() {
		return Messages.getString("ACTION_MAIN_SHORTCUTS_OPEN");
	}

	@Override
	public String getToolTipText() {
		return Messages.getString("ACTION_MAIN_SHORTCUTS_OPEN_DESCRIPTION");
	}
	
	@Override
	public String getGroupName() {
		return GENERAL_GROUP;
	}

	@Override
	public String getID() {
		return ShortcutsDialogActions.ID;
	}

	@Override
	public KeyShortcut getDefaultShortcut() {
		return new KeyShortcut(KeyEvent.VK_F2, 8);
	}

	@Override
	public boolean perform(Component uiComponent) {
		Frame frame = null;
		// A null component skips the frame lookup, so the main frame becomes the owner.
		if (uiComponent != null) {
			frame = SwingUtilities2.frameForComponent(uiComponent);
		}
		notifyActionPerformed();

		// A frame that is not a JFrame also falls back to the main frame.
		ActionsDlg dlg = new ActionsDlg(frame instanceof JFrame ? (JFrame)frame : JVision2.getMainFrame());
		dlg.setVisible(true);
		return true;
	}
}
