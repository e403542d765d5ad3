package com.renvorio.pacs.impaxee.mousemodeinfo;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.CompoundAbstractPAction;
import com.dordarex.jvision.overlay.PresentationObject;

import java.util.List;

/**
 * Extension of {@link CompoundAbstractPAction} that has a "normal" state: it
 * is selected while the default mouse sub mode is active.
 */
public class MouseModeGroupAction extends CompoundAbstractPAction {

	public static final String ID = "MOUSE_MODE_GROUP";

	private IMouseModeInfo mouseMode;

	/**
	 * Appends fillGroup to the caller's list before init, so that list must be mutable and is
	 * changed for the caller.
	 */
	public MouseModeGroupAction(List<PAction> actions, PAction fillGroup) {
		actions.add(fillGroup);
		init(actions);
		// The global mouse mode info supplies the sub mode that isSelected compares against.
		this.mouseMode = MouseModeInfoGlobal.getInstance();
	}

	@Override
	public String getCaption() {
		return Messages.getString("FixedActions.markup.ToolTip");
	}

	@Override
	public boolean isSelected() {
		return this.mouseMode.getSubMode() == MouseSubModes.DEFAULT;
	}

	/*
	 * The whole group is disabled while all ROIs are hidden.
	 */
	@Override
	protected boolean isEnabledImpl() {
		if (PresentationObject.isHideAllROIs())
			return false;
		else
			return super.isEnabledImpl();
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
