/*
 * Top toolbar command in the general group that opens the action configuration dialog for the top
 * toolbar scope. Its caption and tooltip come from message resources, and its icon is
 * configure_tools.svg.
 */
package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIScope;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIUtilities;

import java.awt.Component;

public class ConfigureToolsPAction extends AbstractPAction {
	
	public static final String ID = "CONFIGURE_TOOLS";
	

	public ConfigureToolsPAction() {
		super("configure_tools.svg");
	}


	public String getCaption() {
		return Messages.getString("Action.ConfigureTools.Caption");
	}

	public String getGroupName() {
		return AbstractPAction.GENERAL_GROUP;
	}


	public PAction.ActionType getActionType() {
		return PAction.ActionType.None;
	}


	public String getID() {
		return ID;
	}


	public String getToolTipText() {
		return Messages.getString("Action.ConfigureTools.ToolTip");
	}


	public boolean perform(Component uiComponent) {
		// Always reports success, whatever happens inside the dialog.
		ActionUIUtilities.showActionConfigDialog(ActionUIScope.TopToolbar);
		
		return true;
	}
}
