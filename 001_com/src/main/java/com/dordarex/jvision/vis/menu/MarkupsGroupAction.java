/*
 * Compound action that groups five registered actions under the markup caption: markup settings,
 * store presentation state, right and left CR markers, and the ruler. The members are resolved by
 * ID once, in the constructor, so the group holds whatever the registry returned at that moment,
 * in the order listed.
 */
package com.dordarex.jvision.vis.menu;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.impl.CompoundAbstractPAction;

public class MarkupsGroupAction extends CompoundAbstractPAction {

	public static final String ID = "MARKUP_GROUP";

	public MarkupsGroupAction() {
		init(new PAction[] { PActionRegistry.getAction("MARKUP_SETTINGS_GROUP"), PActionRegistry.getAction("STORE_PRESENTATION_STATE"), PActionRegistry.getAction("RIGHT_CR_MARKER"),
				PActionRegistry.getAction("LEFT_CR_MARKER"), PActionRegistry.getAction("SHOW_RULER") });
	}

	@Override
	public String getCaption() {
		return Messages.getString("FixedActions.markup.ToolTip");
	}

	@Override
	public boolean isUpdatingListeners() {
		return false;
	}

	@Override
	public String getGroupName() {
		return MARKUPS_GROUP;
	}

	@Override
	public String getID() {
		return ID;
	}

}
