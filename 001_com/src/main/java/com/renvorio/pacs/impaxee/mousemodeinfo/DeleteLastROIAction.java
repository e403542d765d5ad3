/*
 * Removes one presentation object from the view of the most recently modified vis, under
 * Alt+Shift+Delete in the markups group. perform scans the view's overlays and keeps the
 * SyncablePresentationObject with no companion owner that has the highest ID. It removes that
 * object together with its companions, then invalidates and repaints. The mouse mode info's
 * creation status is read before any removal and written back afterwards, and
 * updateAllVisHRsOutsideMode runs on the parent display whether or not something was removed.
 */
package com.renvorio.pacs.impaxee.mousemodeinfo;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.overlay.SyncablePresentationObject;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;

public class DeleteLastROIAction extends AbstractPAction {
	
	public static final String ID = "DELETE_LAST_ROI"; //$NON-NLS-1$

	@Override
	public String getCaption() {
		return Messages.getString("ACTION_MAIN_LAST_ROI"); //$NON-NLS-1$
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
		return new KeyShortcut(java.awt.event.KeyEvent.VK_DELETE, java.awt.event.InputEvent.ALT_MASK | java.awt.event.InputEvent.SHIFT_MASK);
	}

	@Override
	public String getToolTipText() {
		return Messages.getString("ACTION_MAIN_LAST_ROI_DESCRIPTION"); //$NON-NLS-1$
	}

	@Override
	public boolean perform(Component uiComponent){
		notifyActionPerformed();
		VisData lastModVis = VisData.getLastModified();
		if (lastModVis != null && lastModVis.getView() != null) {
			IMouseModeInfo mmi = lastModVis.getView().getDisplayData().getDisplayPlugin().getMouseModeInfo();
			POCreationStatus poCreationStatus_save = mmi.getPresentationObjectCreationStatus();
			PresentationObject toDelete = null;
			// Starting at -1 means an object with ID -1 or lower is never chosen. Example: for IDs
			// 3, 7 and 5, where 7 has a companion owner, the object with ID 5 is picked.
			int bestID = -1;
			for (Overlay o : lastModVis.getView().getPresentationObjects()) {
				if (o instanceof SyncablePresentationObject) {
					SyncablePresentationObject po = (SyncablePresentationObject) o;
					// Objects with a companion owner are never picked here; they go only through
					// their owner's companion list below.
					if ((po.getCompanionOwner() == null) && (po.getID() > bestID)) {
						toDelete = po;
						bestID = po.getID();
					}
				}
			}
			if (toDelete != null) {
				// delete the most recently created presentation object
				lastModVis.getView().removeOverlay(toDelete);
				if (toDelete.getCompanions() != null) {
					for (Overlay companion : toDelete.getCompanions()) {
						lastModVis.getView().removeOverlay(companion);
					}
				}
				lastModVis.getView().invalidate();
				lastModVis.getVisual().repaint();
			}
			mmi.setPresentationObjectCreationStatus(poCreationStatus_save);
			lastModVis.getParent().getVisDisplay().updateAllVisHRsOutsideMode();
			return true;
		} else {
			return false;
		}
	}
}
