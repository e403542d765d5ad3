/*
 * Saves the active hanging as a session, but only when the currently selected hanging is an
 * IHangingSession; otherwise it logs a warning and returns false. Subclasses supply
 * offerWorklistSelection, which is passed straight to HangingUtil.saveSession. The action is
 * available only while the sessions permission is allowed.
 */
package com.dordarex.jvision.patinfo.hanging;

import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.hanging.HangingUtil;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IHangingSession;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.security.permission.Permissions;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import java.awt.Component;

public abstract class AbstractSaveSessionAction extends 
        AbstractPAction {

    protected static final ALogger log = 
            ALogger.getLogger(AbstractSaveSessionAction.class);

    /**
     * Becomes the second argument of HangingUtil.saveSession; each subclass fixes it for its
     * action.
     */
    protected abstract boolean offerWorklistSelection();

    @Override
    public String getGroupName() {
        return HANGINGS_GROUP;
    }

    @Override
    public boolean isAvailable() {
        return Permissions.getInstance()
            .isAllowed("ImageArea/AllowedToCreateAndSaveSessions");
    }

    @Override
    public boolean perform(Component uiComponent) {
    	IHanging activeHanging = DataSelectionManager.getInstance()
                .getActiveHanging();
        // instanceof is false for null, so having no selection and having a non-session hanging
        // both go to the warning branch.
        if (activeHanging instanceof IHangingSession) {
            return HangingUtil.saveSession(
                    (IHangingSession) activeHanging, 
                     offerWorklistSelection());
        } else {
            log.warn(
                "Saving current session discarded: " +
                "No session available or selected!");
        }
        // Reached only after the warning, since the session branch returns the save result itself.
        return false;
    }
}
