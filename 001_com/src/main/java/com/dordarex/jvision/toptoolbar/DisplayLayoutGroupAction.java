/*
 * Builds the display layout submenu from the preset data actions registered for the current
 * display scope. The presets are fetched once, in DISPLAY_LAYOUT order, when the group is
 * constructed, using the IDs from DISPLAY_LAYOUT.getActionID. The submenu is enabled in every main
 * layout mode except film. It lists the presets only in variable mode and returns an empty array
 * in any other mode. The group itself cannot be performed.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.dordarex.jvision.main.JVision2;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class DisplayLayoutGroupAction extends AbstractPAction {

	public final static String ID = "DISPLAY_LAYOUT";
	
    private PAction[] variableActions;

	public DisplayLayoutGroupAction() {
		List<PAction> actions = new ArrayList<PAction>();
		for (DisplayLayoutDataActionProvider.DISPLAY_LAYOUT type : DisplayLayoutDataActionProvider.DISPLAY_LAYOUT.values()) {
			actions.add(PActionRegistry.getDataAction(type.getActionID(), PDataScope.CurrentDisplay));
		}
	    // The array holds its own references, so clearing the temporary list afterwards leaves
	    // variableActions intact.
	    variableActions = actions.toArray(new PAction[actions.size()]);
	    actions.clear();
	}
	
	@Override
	public String getGroupName() {
		return GENERAL_GROUP;
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getToolTipText() {
		return Messages.getString("CustomActions1.displayLayout.ToolTip");
	}

	@Override
	protected boolean isEnabledImpl() {
		return JVision2.getMainFrame().getLytMode() != MainLayoutType.film;
	}

	@Override
	public ActionType getActionType() {
		return ActionType.Submenu;
	}

	@Override
	public PAction[] getSubactions() {
		MainLayoutType type = JVision2.getMainFrame().getLytMode();
		if (type == MainLayoutType.variable) {
			return variableActions;
		} else {
			return new PAction[] {};
		}
	}

	@Override
	public String getCaption() {
		// Caption and tooltip share one message.
		return getToolTipText();
	}

	@Override
	public boolean perform(Component uiComponent) {
		throw new UnsupportedOperationException();
	}

}
