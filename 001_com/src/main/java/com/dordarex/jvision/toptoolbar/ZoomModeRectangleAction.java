/*
 * Starts the rectangle zoom mouse sub-mode from the general action group. Its ID is taken from the
 * ZOOM_RECT sub-mode. The caption and tooltip switch text depending on whether auto windowing for
 * zoom is configured, and that setting is read on each call.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseModeActionProvider;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseSubModes;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;

/**
 * Starts the rectangle zoom mode.
 *
 */
public class ZoomModeRectangleAction extends AbstractPAction {

	public static final String ID = MouseSubModes.ZOOM_RECT.getActionID();

	public ZoomModeRectangleAction() {
		super("zoom_to_roi.svg");
	}

	@Override
	public String getCaption() {
		if (Config.impaxee.jvision.ZOOMRECT.autoWindowingForZoom.get()) {
			return Messages.getString("FixedActions.zoom.zoomToRoiAutoWindowing.ToolTip");
		}
		return Messages.getString("FixedActions.zoom.zoomToRoi.ToolTip");
	}

	@Override
	public String getGroupName() {
		return AbstractPAction.GENERAL_GROUP;
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getToolTipText() {
		return getCaption();
	}

	@Override
	public boolean perform(Component uiComponent) {
		notifyActionPerformed();
		// Only the active view of the current display is checked here, unlike
		// ZoomUtils.ensureDeactivatedMagnifyingGlass, which walks every view.
		VisDisplay2 visDisplay = AbstractPDataAction.getCurrentDisplay();
		View view = visDisplay.getActiveVisView().getView();
		if (view instanceof ImgView2) {
			ImgView2 imgView2 = (ImgView2) view;
			if (imgView2.isMagnifierOn()) {
				imgView2.disableMagnifyingGlass();
			}
		}
		
		// This is set after the magnifier is off, so the rectangle sub-mode does not start while
		// the magnifying glass is still active.
		MouseModeActionProvider.setSubMode(MouseSubModes.ZOOM_RECT);

		return true;
	}

}
