/*
 * Toolbar action with the close icon and a default Alt+F4 shortcut that exits the application
 * through JVision2. Its caption reuses the tooltip message, and perform reports the action as
 * performed before calling exit, then returns true.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.dordarex.jvision.main.JVision2;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public class ExitIAAction extends AbstractPAction {

	public final static String ID = "EXIT";
	
	public ExitIAAction() {
		super("close.svg");
	}
	
	@Override
	public String getCaption() {
		return getToolTipText();
	}

	@Override
	public String getGroupName() {
		return "INTERNAL";
	}
	
	@Override
	public KeyShortcut getDefaultShortcut() {
		return new KeyShortcut(KeyEvent.VK_F4, InputEvent.ALT_MASK);
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getToolTipText() {
	    return Messages.getString("CustomActions1.exit.ToolTip");
	}

	@Override
	public boolean perform(Component uiComponent) {
		notifyActionPerformed();
		
		JVision2.getInstance().exit();
		return true;
	}

}
