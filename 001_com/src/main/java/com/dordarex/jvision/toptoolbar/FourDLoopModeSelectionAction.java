/*
 * Collects the registered 4D loop mode actions into one exclusive submenu, in enum order STOP,
 * NEXT, LOOP. Each mode's action is looked up in the registry by the provider's ID scheme when
 * this action is constructed, so modes that are not registered at that moment are left out. The
 * action is unavailable in the reduced product version, where the provider creates no mode
 * actions.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.impl.CompoundAbstractPAction;

import java.util.ArrayList;
import java.util.List;

public class FourDLoopModeSelectionAction extends CompoundAbstractPAction {

    public static final String ID = "4D_LOOP_MODE_SELECTION";

    public FourDLoopModeSelectionAction() {
        List<PAction> actions = new ArrayList<PAction>();
        for (int i = 0; i < FourDLoopModeActionProvider.FourDLoopMode.values().length; i++) {
            PAction action = PActionRegistry.getActionNoException(FourDLoopModeActionProvider.getIDForMode(FourDLoopModeActionProvider.FourDLoopMode.values()[i]));
            // Only modes found in the action registry are offered
            if (action != null)
                actions.add(action);
        }

        init(actions);
    }

    @Override
    public boolean isAvailable() {
        // Mirrors the provider's check, so the menu is hidden in the version where the provider
        // registers no modes.
        return !Product.isReducedVersion();
    }

    public String getGroupName() {
        return GENERAL_GROUP;
    }

    public String getID() {
        return ID;
    }

    public String getCaption() {
        return Messages.getString("FixedActions.seriesNavigation4D.ToolTip");
    }

    @Override
    public String getName() {
        return Messages.getString("FixedActions.seriesNavigation4D.Name");
    }

    @Override
    public PAction.ActionType getActionType() {
        // Uses the same exclusive submenu type as the filter group does when it has a provider.
        return PAction.ActionType.SubmenuExclusive;
    }
}
