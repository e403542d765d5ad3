/*
 * Toggle action bound to the display configuration's jump-to-first-key-image boolean, with a fixed
 * ID, the general group, and a localized caption and tooltip.
 */
package com.renvorio.pacs.impaxee.keyimages;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.ConfigBooleanAbstractPAction;
import com.renvorio.pacs.impaxee.config.Config;

public class JumpToFirstKeyImageToggleAction extends ConfigBooleanAbstractPAction {

	public static final String ID = "JUMP_TO_FIRST_KEY_IMAGE";
	
	public JumpToFirstKeyImageToggleAction() {
		super(Config.impaxee.jvision.DISPLAY.jumpToFirstKeyImage.getKey());
	}
	
	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getGroupName() {
		return GENERAL_GROUP;
	}

	@Override
	public String getCaption() {
		// Caption and tooltip text come from the message bundle by key.
		return Messages.getString("JumpToFirstKeyImageToggleAction.Caption");
	}

	@Override
	public String getToolTipText() {
		return Messages.getString("JumpToFirstKeyImageToggleAction.ToolTip");
	}

}
