/*
 * Groups the flagging actions under one compound menu entry. The entry holds the four per-type
 * flag-group actions followed by the store-flags action, and each one is fetched from the action
 * registry by ID.
 */
package com.dordarex.jvision.vis.menu;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.impl.CompoundAbstractPAction;
import com.renvorio.pacs.impaxee.keyimages.KeyImageType;

public class FlagGroupAction extends CompoundAbstractPAction {

    public static final String ID = "FLAG_GROUP";
    
    public FlagGroupAction() {
        // The array order sets the child order; the four group IDs are derived from their
        // key-image types through the shared flag-group helper.
        init(new PAction[] {
                PActionRegistry.getAction(AbstractFlagGroupAction.getIDOfGroupAction(KeyImageType.ForConference)),
                PActionRegistry.getAction(AbstractFlagGroupAction.getIDOfGroupAction(KeyImageType.ForPrinting)),
                PActionRegistry.getAction(AbstractFlagGroupAction.getIDOfGroupAction(KeyImageType.OfInterest)),
                PActionRegistry.getAction(AbstractFlagGroupAction.getIDOfGroupAction(KeyImageType.ForXDS)),
                PActionRegistry.getAction(KeyImageModificationAction.ID)
        });
    }

    @Override
    public String getCaption() {
        return Messages.getString("ACTIONGROUP_MAIN_FLAGS");
    }
    
    @Override
    public boolean isUpdatingListeners() {
        // Reports false, like the full-screen capture and store-flags actions.
        return false;
    }

    @Override
    public String getGroupName() {
        // Placed in the workflow-handling group alongside the full-screen capture and store-flags
        // actions.
        return PAction.WORKFLOW_HANDLING_GROUP;
    }

    @Override
    public String getID() {
        return ID;
    }
}
