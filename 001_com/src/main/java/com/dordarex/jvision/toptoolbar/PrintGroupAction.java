/*
 * Groups the six scoped print actions into one compound action under a single print caption,
 * reusing the instances that the action registry holds for PrintDataAction's ID.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.CompoundAbstractPAction;

public class PrintGroupAction extends CompoundAbstractPAction {

    public static final String ID = "PRINT_GROUP";

    public PrintGroupAction() {
        super();
        // The array order is the order handed to init. It covers the same six scopes that
        // PrintDataAction offers, so a scope added there must also be listed here to appear in the
        // group.
        PAction[] actions = new PAction[] {
                PActionRegistry.getDataAction(PrintDataAction.ID, PDataScope.AllDisplayed),
                PActionRegistry.getDataAction(PrintDataAction.ID, PDataScope.CurrentScreen),
                PActionRegistry.getDataAction(PrintDataAction.ID, PDataScope.CurrentDisplay),
                PActionRegistry.getDataAction(PrintDataAction.ID, PDataScope.SelectedImages),
                PActionRegistry.getDataAction(PrintDataAction.ID, PDataScope.KeyImages),
                PActionRegistry.getDataAction(PrintDataAction.ID, PDataScope.CurrentImage) };
        init(actions);
    }

    @Override
    public String getGroupName() {
        return EXPORT_PRINT_GROUP;
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getCaption() {
        return Messages.getString("ACTIONGROUP_MAIN_PRINT");
    }
}
