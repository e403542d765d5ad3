/*
 * Supplies the help actions in a fixed order: the quick guide action, the manual action, and then
 * a group action built from the list holding those two.
 */
package com.renvorio.pacs.impaxee.cdviewer.actions;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;

import java.util.ArrayList;
import java.util.List;

public class HelpActionProvider implements PActionProvider
{
    @Override
    public List<PAction> getActions()
    {
        List<PAction> actions = new ArrayList<PAction>(3);
        actions.add(new OpenQuickGuideAction());
        actions.add(new OpenManualAction());
        actions.add(new HelpGroupAction(actions));
        return actions;
    }

}
