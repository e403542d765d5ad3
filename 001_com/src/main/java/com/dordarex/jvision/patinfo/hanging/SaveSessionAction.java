package com.dordarex.jvision.patinfo.hanging;

import com.renvorio.pacs.impaxee.Messages;

/**
 * Action to save the current session, offering a worklist selection.
 */
public class SaveSessionAction extends AbstractSaveSessionAction {

    /** The ID of the save session action. */
    public static final String ID = "SAVE_SESSION";

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getCaption() {
        return Messages.getString("ACTION_MAIN_HANGINGS_SAVE"); //$NON-NLS-1$
    }

    @Override
    public String getToolTipText() {
        return Messages.getString("ACTION_MAIN_HANGINGS_SAVE_DESCRIPTION"); //$NON-NLS-1$
    }

    @Override
    protected boolean offerWorklistSelection() {
        // This variant differs from other save-session actions only in letting the user pick a
        // worklist.
        return true;
    }

}
