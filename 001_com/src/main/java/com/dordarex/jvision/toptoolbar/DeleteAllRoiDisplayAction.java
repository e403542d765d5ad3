/*
 * Deletes the ROIs in every image of the display that holds the last modified image, with
 * Ctrl+Shift+Delete as the default shortcut. It saves the display plugin's presentation-object
 * creation status and calls onROIDeleteAll(false) on each view's mouse handler. It then restores
 * the saved status and refreshes all images of that display.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.mousemodeinfo.IMouseModeInfo;
import com.renvorio.pacs.impaxee.mousemodeinfo.POCreationStatus;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplayData;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public class DeleteAllRoiDisplayAction extends AbstractPAction {

	public static final String ID = "DELETE_ALL_ROI_IN_DISPLAY"; //$NON-NLS-1$

	@Override
	public String getCaption() {
		return Messages.getString("ACTION_MAIN_ROIS_SEQUENCE_DELETE_ALL"); //$NON-NLS-1$
	}

	@Override
	public KeyShortcut getDefaultShortcut() {
		return new KeyShortcut(KeyEvent.VK_DELETE, InputEvent.SHIFT_MASK + InputEvent.CTRL_MASK);
	}

	@Override
	public String getGroupName() {
		return MARKUPS_GROUP;
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getToolTipText() {
		return Messages.getString("ACTION_MAIN_ROIS_SEQUENCE_DELETE_ALL_DESCRIPTION"); //$NON-NLS-1$
	}

	@Override
	public boolean perform(Component uiComponent) {
		notifyActionPerformed();
		VisData lastModVis = VisData.getLastModified();
		if (lastModVis == null || lastModVis.getView() == null) {
			return false;
		}
		// save POCreationStatus
		IMouseModeInfo mmi = lastModVis.getView().getDisplayData().getDisplayPlugin().getMouseModeInfo();
		// Saved so that whatever status the per-view deletions leave behind, the user's creation
		// state is put back afterwards.
		POCreationStatus poCreationStatus_save = mmi.getPresentationObjectCreationStatus();
		VisDisplayData vdd = lastModVis.getParent();
		// Walks all images of the parent display by index, not just the last modified one.
		for (int i = 0; i < vdd.getVisCount(); i++) {
			VisData vd = vdd.getVis(i);
			vd.getView().getMouseHandler().onROIDeleteAll(false);
		}
		// restore POCreationStatus
		mmi.setPresentationObjectCreationStatus(poCreationStatus_save);
		// The refresh runs once, after all deletions, rather than once per image.
		lastModVis.getParent().getVisDisplay().updateAllVisHRsOutsideMode();
		return true;
	}
}
