/*
 * Groups the given actions into one compound markup action under the markups group. Its caption
 * comes from the message bundle, and its action type is submenu exclusive.
 */
package com.renvorio.pacs.impaxee.mousemodeinfo;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.CompoundAbstractPAction;

import java.util.List;

public class MouseModeFillGroupAction extends CompoundAbstractPAction {

	/**
	 * Returned by getID; it differs from the ID used by the mouse mode group action.
	 */
	public static final String ID = "MARKUP_FILL_GROUP";

	public MouseModeFillGroupAction(List<PAction> actions) {
		init(actions);
	}

	@Override
	public String getCaption() {
		return Messages.getString("FixedActions.markup.fill_markup.ToolTip");
	}

	@Override
	public String getGroupName() {
		return MARKUPS_GROUP;
	}

	@Override
	public ActionType getActionType() {
		return ActionType.SubmenuExclusive;
	}

	@Override
	public String getID() {
		return ID;
	}
}
