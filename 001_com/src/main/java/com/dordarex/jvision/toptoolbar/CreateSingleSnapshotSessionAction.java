/*
 * Single-snapshot counterpart of the session-creation actions. It passes false as the
 * multi-snapshot flag to the shared base, which checks the permission and creates the session, and
 * supplies its ID, icon, localized texts and a default shortcut.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public class CreateSingleSnapshotSessionAction extends AbstractCreateSessionAction {

	public static final String ID = "CREATE_SESSION"; //$NON-NLS-1$

	public CreateSingleSnapshotSessionAction() {
		super("session.svg", false); //$NON-NLS-1$
	}

	@Override
	public String getCaption() {
		return Messages.getString("ACTION_MAIN_HANGINGS_NEW_SESSION"); //$NON-NLS-1$
	}

	@Override
	public KeyShortcut getDefaultShortcut() {
		// Ctrl+Enter by default.
		return new KeyShortcut(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK);
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getToolTipText() {
		return Messages.getString("ACTION_MAIN_HANGINGS_NEW_SESSION_DESCRIPTION"); //$NON-NLS-1$
	}
}
