/*
 * Sends a live sync event for the pointer's current position within the associated view's vis,
 * unless a point of interest is already being broadcast.
 */
package com.dordarex.jvision.vis.event.mouse;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.dordarex.jvision.image.View;

import java.awt.Component;

public class TemporaryLiveSyncAction extends AbstractPAction {
    
    public static final String ID = "SHORT_LIVE_SYNC"; //$NON-NLS-1$

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getGroupName() {
        return IMAGE_DISPLAY_GROUP;
    }

	@Override
	public String getCaption() {
        return Messages.getString("ShortLiveSync"); //$NON-NLS-1$
	}

	@Override
	public String getToolTipText() {
		return getCaption();
	}

	@Override
	public KeyShortcut getDefaultShortcut() {
		return new KeyShortcut(400, 2048);
	}

	@Override
	public boolean perform(Component uiComponent) {
    	notifyActionPerformed();
    	
		// Notification comes before this check, so listeners are told even when the action
		// declines.
		if (View.isPointOfInterestBroadcasting()) return false;
		
		View view = MouseUtils.getAssociatedView(uiComponent);
		if (view != null && view.getVisView() != null && view.getVisView().isShowing()) {
			view.sendLiveSyncEvent(MouseUtils.mouseLocationForComponent(view.getVisView()));
		}
    	// Returns true whenever no broadcast is running, even if no showing view was found and
    	// nothing was sent.
    	return true;
	}
}
