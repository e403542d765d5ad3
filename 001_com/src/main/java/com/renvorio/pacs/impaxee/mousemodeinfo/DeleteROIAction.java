/*
 * Deletes the selected region of interest in the most recently modified vis, under the plain
 * Delete key, by handing off to the view's mouse handler through onROIDelete. The mouse mode's
 * creation status is saved before that call and restored after it, and then
 * updateAllVisHRsOutsideMode runs on the parent display.
 */
package com.renvorio.pacs.impaxee.mousemodeinfo;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;

public class DeleteROIAction extends AbstractPAction {
	
	public static final String ID = "DELETE_ROI"; //$NON-NLS-1$

	@Override
	public String getCaption() {
		return Messages.getString("ACTION_MAIN_ROIS_DELETE_SELECTED"); //$NON-NLS-1$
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
	public KeyShortcut getDefaultShortcut() {
		return new KeyShortcut(java.awt.event.KeyEvent.VK_DELETE);
	}

	@Override
	public String getToolTipText() {
		return Messages.getString("ACTION_MAIN_ROIS_DELETE_SELECTED_DESCRIPTION"); //$NON-NLS-1$
	}

	@Override
	public boolean perform(Component uiComponent){
		notifyActionPerformed();
		VisData lastModVis = VisData.getLastModified();
		// Without a last-modified vis or a view, nothing is done and false is returned, so the
		// caller sees the action as not performed.
		if (lastModVis != null && lastModVis.getView() != null) {
			IMouseModeInfo mmi = lastModVis.getView().getDisplayData().getDisplayPlugin().getMouseModeInfo();
			POCreationStatus poCreationStatus_save = mmi.getPresentationObjectCreationStatus();
			lastModVis.getVisual().getViewMouseHandler().onROIDelete();
			mmi.setPresentationObjectCreationStatus(poCreationStatus_save);
			lastModVis.getParent().getVisDisplay().updateAllVisHRsOutsideMode();
			return true;
		} else {
			return false;
		}
	}
}
