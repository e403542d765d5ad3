/*
 * Saves the active session without offering worklist selection, using the base class's save path
 * and captions from the NO_WORKLIST message keys.
 */
package com.dordarex.jvision.patinfo.hanging;

import com.renvorio.pacs.impaxee.Messages;

public class DirectSaveSessionAction extends AbstractSaveSessionAction {

    public static final String ID = "DIRECT_SAVE_SESSION";

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getCaption() {
        return 
            Messages.getString("ACTION_MAIN_HANGINGS_SAVE_NO_WORKLIST");
    }
    
    @Override
    public String getToolTipText() {
        return 
            Messages.getString(
                    "ACTION_MAIN_HANGINGS_SAVE_DESCRIPTION_NO_WORKLIST");
    }
    
    @Override
    protected boolean offerWorklistSelection() {
        // False makes HangingUtil.saveSession run without worklist selection.
        return false;
    }

}
