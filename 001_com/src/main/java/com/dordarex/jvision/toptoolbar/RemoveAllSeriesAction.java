/*
 * Removes from DataManager the patient behind the active hanging, found through the hanging's
 * study container and patient representation, using the same two flags as the remove-all-patients
 * action.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import java.awt.Component;
import java.awt.event.KeyEvent;

public class RemoveAllSeriesAction extends AbstractPAction {

    public static final String ID = "REMOVE_ALL_SERIES";

    @Override
    public String getCaption() {
        return Messages.getString("ACTION_MAIN_SEQUENCE_PANEL_REMOVE_ALL_SEQ");
    }

    @Override
    public String getGroupName() {
        return GENERAL_GROUP;
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public KeyShortcut getDefaultShortcut() {
        return new KeyShortcut(KeyEvent.VK_DELETE, 2);
    }

    @Override
    public String getToolTipText() {
        return Messages.getString("ACTION_MAIN_SEQUENCE_PANEL_REMOVE_ALL_SEQ_DESCRIPTION");
    }

    @Override
    public boolean perform(Component uiComponent) {
        // Notification is sent before the null check, so it also fires when there is no active
        // hanging and the action returns false.
        notifyActionPerformed();
        IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();

        if (hanging == null)
            return false;

        // Removal is keyed by the patient key, not by any series identifier.
        DataManager.getInstance().removePatient(
                hanging.getStudyContainer().getPatientRepresentation().getPatientKey(), true, false);

        return true;
    }
}
