/*
 * Separator entry with the ID SEPARATOR, a caption from message resources, no group and no
 * tooltip, typed as a text label. Performing it throws UnsupportedOperationException.
 */
package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;

import java.awt.Component;

public class SeparatorPAction extends AbstractPAction {
	
	public static final String ID = "SEPARATOR";
	

	public String getCaption() {
		return Messages.getString("ACTION_SEPARATOR");
	}

	public String getGroupName() {
		return null;
	}


	public PAction.ActionType getActionType() {
		return PAction.ActionType.TextLabel;
	}


	public String getID() {
		return ID;
	}


	public String getToolTipText() {
		return null;
	}


	public boolean perform(Component uiComponent) {
		throw new UnsupportedOperationException();
	}
}
