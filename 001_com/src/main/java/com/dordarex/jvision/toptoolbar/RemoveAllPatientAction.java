/*
 * Removes every loaded patient through DataManager in one command, with Delete plus modifier value
 * 8 as its default shortcut.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.data.manager.DataManager;

import java.awt.Component;
import java.awt.event.KeyEvent;

public class RemoveAllPatientAction extends AbstractPAction {

    public static final String ID = "REMOVE_ALL_PATIENTS";

    @Override
    public String getCaption() {
        return Messages.getString("ACTION_MAIN_SEQUENCE_PANEL_REMOVE_ALL_PAT");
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
        return new KeyShortcut(KeyEvent.VK_DELETE, 8);
    }

    @Override
    public String getToolTipText() {
        return Messages.getString("ACTION_MAIN_SEQUENCE_PANEL_REMOVE_ALL_PAT_DESCRIPTION");
    }

    @Override
    public boolean perform(Component uiComponent) {
        notifyActionPerformed();
        // Both flags are passed to removeAllPatients as given, and the action reports success
        // unconditionally, including when no patient is loaded.
        DataManager.getInstance().removeAllPatients(true, false);
        return true;
    }
}
