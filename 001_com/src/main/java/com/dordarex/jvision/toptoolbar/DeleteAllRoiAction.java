/*
 * Deletes all removable markups in the current image's view, with Shift+Delete as the default
 * shortcut. isEnabled counts the view's presentation objects that are removable and are not
 * shutters, and enables the action only if at least one exists. perform then asks the current
 * view's mouse handler to delete all ROIs.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

public class DeleteAllRoiAction extends AbstractPAction {

	public static final String ID = "DELETE_ALL_ROIS"; //$NON-NLS-1$

	public DeleteAllRoiAction() {
		super("delete_roi.svg"); //$NON-NLS-1$
	}

	@Override
	public String getCaption() {
		return Messages.getString("ACTION_MAIN_ROIS_DELETE_ALL"); //$NON-NLS-1$
	}

	@Override
	public KeyShortcut getDefaultShortcut() {
		return new KeyShortcut(KeyEvent.VK_DELETE, InputEvent.SHIFT_MASK);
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
		return Messages.getString("ACTION_MAIN_ROIS_DELETE_ALL_DESCRIPTION"); //$NON-NLS-1$
	}

	@Override
	public boolean isEnabled(VisData current) {
		if (!isEnabled()) {
			return false;
		}

		List<Overlay> overlays = current.getView().getPresentationObjects();
		int count = 0;
		for (Overlay o : overlays) {
			// Shutters are excluded even when removable, so a view whose only removable object is
			// a shutter leaves the action disabled.
			if (o instanceof PresentationObject && ((PresentationObject)o).isRemoveable() && !((PresentationObject)o).isShutter()) {
				count++;
			}
		}
		return (count > 0);
	}

	@Override
	public boolean perform(Component uiComponent) {
		notifyActionPerformed();
		VisData vis = AbstractPDataAction.getCurrentImage(); 
		if (vis == null) return false;
		
		if (vis.getView()!=null) {
			// Passes true here, whereas the display-wide delete action passes false for each view.
			vis.getView().getMouseHandler().onROIDeleteAll(true);
		}
		return true;
	}
}
