/*
 * Submenu action that groups the individual sync option actions under one toolbar entry. Its
 * constructor looks up the registered action for each sync option ID in enum declaration order
 * (zoom/pan, scrolling, window level) and hands the ones it finds to init.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.impl.CompoundAbstractPAction;

import java.util.ArrayList;
import java.util.List;

public class SyncOptionsAction extends CompoundAbstractPAction {

    public static final String ID = "SYNC_OPTIONS";

    public SyncOptionsAction() {
        super("syncOptions.svg");

        List<PAction> actions = new ArrayList<PAction>();
        for (int i = 0; i < SyncOptionsActionProvider.SyncOption.values().length; i++) {
            // Null lookups are skipped, so the submenu holds only the options registered when this
            // constructor runs.
            PAction action = PActionRegistry.getActionNoException(SyncOptionsActionProvider.getIDForSyncOption(SyncOptionsActionProvider.SyncOption.values()[i]));
            if (action != null) {
                actions.add(action);
            }
        }
        init(actions);
    }

    public String getID() {
        return ID;
    }

    public PAction.ActionType getActionType() {
        return PAction.ActionType.Submenu;
    }

    public String getGroupName() {
        return GENERAL_GROUP;
    }

    public String getCaption() {
        return Messages.getString("FixedActions.syncOptions.ToolTip");
    }

    public String getName() {
        return Messages.getString("FixedActions.syncOptions.Name");
    }
}
