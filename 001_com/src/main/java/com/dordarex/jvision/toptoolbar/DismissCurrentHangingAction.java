/*
 * Toolbar and keyboard action in the hangings group that dismisses the current hanging through
 * HangingUtil, with Ctrl+End as its default shortcut. perform reports the action as performed
 * before dismissing and always returns true.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.hanging.HangingUtil;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public class DismissCurrentHangingAction extends AbstractPAction {

	public static final String ID = "DISMISS_HANGING";
	
	@Override
	public String getCaption() {
		return Messages.getString("ACTION_MAIN_HANGINGS_DISMISS_CURRENT_HANGING");
	}

	@Override
	public String getGroupName() {
		return HANGINGS_GROUP;
	}

	@Override
	public KeyShortcut getDefaultShortcut() {
		return new KeyShortcut(KeyEvent.VK_END, InputEvent.CTRL_MASK);
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getToolTipText() {
		return Messages.getString("ACTION_MAIN_HANGINGS_DISMISS_CURRENT_HANGING_DESCRIPTION");
	}

	@Override
	public boolean perform(Component uiComponent) {
		notifyActionPerformed();

		HangingUtil.dismissCurrentHanging();
		return true;
	}
	
}
