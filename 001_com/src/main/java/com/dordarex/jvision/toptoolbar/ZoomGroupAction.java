/*
 * Bundles five zoom actions under one compound toolbar entry in the image display group: the three
 * fit modes bound to the current display, the magnifier, and the rectangle zoom action. The
 * sub-actions are looked up from the registry once, in the constructor.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.CompoundAbstractPAction;

/**
 * Compound action grouping the zoom modes.
 *
 */
public class ZoomGroupAction extends CompoundAbstractPAction {

	public static final String ID = "ZOOM_GROUP";

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getGroupName() {
		return IMAGE_DISPLAY_GROUP;
	}

	public ZoomGroupAction() {

		super();
		// The three fit modes are data actions scoped to the current display, while MAGNIFIER and
		// the rectangle zoom are plain registered actions.
		init(new PAction[] {
			PActionRegistry.getDataAction("ZOOM_NORMAL", PDataScope.CurrentDisplay),
			PActionRegistry.getDataAction("ZOOM_PIXEL_1x1", PDataScope.CurrentDisplay),
			PActionRegistry.getDataAction("ZOOM_TRUE_SIZE", PDataScope.CurrentDisplay),
			PActionRegistry.getAction("MAGNIFIER"),
			PActionRegistry.getAction(ZoomModeRectangleAction.ID)
		});
	}

	@Override
	public String getCaption() {
		return Messages.getString("FixedActions.zoom.all.ToolTip");
	}
}
