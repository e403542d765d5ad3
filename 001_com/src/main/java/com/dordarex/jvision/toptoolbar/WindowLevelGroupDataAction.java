/*
 * Display-scoped window/level group that bundles the advanced windowing dialog, invert and window
 * preset actions. The inner compound action fetches those data actions from the registry for its
 * scope and provider and passes them to init. On each getSubactions call it filters out the
 * disabled ones, so the menu shrinks or grows with their state.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;

import java.util.ArrayList;
import java.util.Collection;

public class WindowLevelGroupDataAction extends AbstractPDataAction
{
    public static final String ID = "WINDOWLEVEL_GROUP";

    /**
     * This order sets the order of subactions; the first entry is the advanced windowing dialog
     * from WindowingDialog2DataAction.
     */
    private static final String[] SUBACTION_IDS = //
    new String[] { //
            WindowingDialog2DataAction.ID, //
            "INVERT", //
            "WINDOW_PRESET_SELECTOR" };

    private class WindowLevelGroupAction extends CompoundInnerPAction
    {
        WindowLevelGroupAction(PDataScope scope, PDataProvider provider)
        {
            super(scope, provider);

            // Each lookup receives the same scope and provider this group was created with.
            PAction[] actions = PActionRegistry.getDataActions(scope, provider, SUBACTION_IDS);
            this.init(actions);
        }

        /*
         * Only the currently enabled subactions are offered.
         */
        @Override
        public PAction[] getSubactions()
        {
            PAction[] result = super.getSubactions();
            // Sized to the full list, the most it can hold; an empty array is returned when no
            // subaction is enabled.
            Collection<PAction> enabledActions = new ArrayList<>(result.length);
            for (PAction subAction : result)
            {
                if (subAction.isEnabled())
                {
                    enabledActions.add(subAction);
                }
            }
            return enabledActions.toArray(new PAction[enabledActions.size()]);
        }

        @Override
        public String getGroupName()
        {
            return WINDOW_LEVEL_GROUP;
        }

        @Override
        public String getCaption()
        {
            return Messages.getString("FixedActions.windowing.ToolTip");
        }
    }

    @Override
    public PDataScope[] getAvailableScopes()
    {
        // Only the current display scope is offered.
        return new PDataScope[] { PDataScope.CurrentDisplay };
    }

    @Override
    public String getID()
    {
        return ID;
    }

    @Override
    protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider)
    {
        return new WindowLevelGroupAction(scope, dataProvider);
    }
}
