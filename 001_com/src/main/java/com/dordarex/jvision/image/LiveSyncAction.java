/*
 * Toggles broadcasting of the point of interest, a flag held statically by LayeredView; this
 * action stores no state and reads that flag for its selected state. Caption and tooltip come from
 * Messages keys, and the default shortcut is Alt+Y.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * Toggle action which changes the state of the "point of interest" action. 
 */
public class LiveSyncAction extends SelectablePAction { 

  
    public static final String ID = "LiveSync"; //$NON-NLS-1$

    private static final String ACTION_LIVE_SYNC = "ACTION_MAIN_NAVIGATION_POINTOFINTEREST";
    private static final String ACTION_LIVE_SYNC_DESCRIPTION = "ACTION_MAIN_NAVIGATION_POINTOFINTEREST_DESCRIPTION";

    public LiveSyncAction() {
        super("toggle_livesync.svg");
    }

    public boolean isSelected() {
		return LayeredView.isPointOfInterestBroadcasting();
    }

    public String getCaption() {        
        return Messages.getString(ACTION_LIVE_SYNC); 
    }
    
    public String getGroupName() {
        return SelectablePAction.GENERAL_GROUP;
    }
    
    public KeyShortcut getDefaultShortcut() {
        return new KeyShortcut(KeyEvent.VK_Y, KeyEvent.ALT_MASK);
    }

    public String getID() {
        return ID;
    }
    
    public String getToolTipText() {
        return Messages.getString(ACTION_LIVE_SYNC_DESCRIPTION); 
    }

    /**
     * The image information of current must be non-null; the action is enabled only when that
     * image has a position.
     */
    public boolean isEnabled(VisData current) {
      return isEnabled() && current.getImageInformation().getImagePosition() != null;
    }
   
    /**
     * Listeners are notified before the flag is flipped; the method always reports success.
     */
    public boolean perform(Component uiComponent) {
        notifyActionPerformed();
        LayeredView.togglePointOfInterest();
        return true;
    }
   
}
