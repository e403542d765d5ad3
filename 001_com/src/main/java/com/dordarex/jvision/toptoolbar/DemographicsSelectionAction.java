/*
 * Groups the demographics level actions into one exclusive submenu. The constructor fetches them
 * from PActionRegistry once, in LevelOfDetail declaration order, by the IDs that
 * DemographicsActionProvider.getActionIDForLevel builds. Both classes therefore depend on that ID
 * format.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.impl.CompoundAbstractPAction;
import com.dordarex.config.mappingfonts.model.enums.LevelOfDetail;

public class DemographicsSelectionAction extends CompoundAbstractPAction {
	
	public static final String ID = "DEMOGRAPHICS_SELECTION";
	
	public DemographicsSelectionAction() {
		PAction[] actions = new PAction[LevelOfDetail.values().length];
		for (int i = 0; i < actions.length; ++i) {
			actions[i] = PActionRegistry.getAction(DemographicsActionProvider.getActionIDForLevel(LevelOfDetail.values()[i]));
		}
		init(actions);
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
	public String getCaption() {
		return Messages.getString("CustomActions2.demographicsModes.ToolTip");
	}

	@Override
	public ActionType getActionType() {
		return ActionType.SubmenuExclusive;
	}
	
}
