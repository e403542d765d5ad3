/*
 * Groups all filter actions under one FILTERS submenu for the current display. For each filter
 * type, the compound action fetches the matching filter action from the registry, by scope when
 * there is no provider and by provider otherwise, so the menu holds one entry per type in
 * declaration order. A provider-backed group is shown as an exclusive submenu, and a scope-only
 * one as a plain submenu.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;

import java.util.ArrayList;
import java.util.List;

public class FilterGroupDataAction extends AbstractPDataAction
{
    public static final String ID = "FILTERS";

    public String getID()
    {
        return ID;
    }

    @Override
    protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider)
    {
        return new FilterGroupAction(scope, dataProvider);
    }

    public PDataScope[] getAvailableScopes()
    {
        return new PDataScope[] { PDataScope.CurrentDisplay };
    }

    private class FilterGroupAction extends AbstractPDataAction.CompoundInnerPAction
    {
        public FilterGroupAction(PDataScope scope, PDataProvider provider)
        {
            super(scope, provider);

            List<PAction> actions = new ArrayList<PAction>();
            for (FilterActions.FilterType type : FilterActions.FilterType.values())
            {
                if (provider == null)
                {
                    // The lookup key must match the ID that the filter action builds for itself,
                    // FILTER_ followed by the constant name.
                    actions.add(PActionRegistry.getDataAction(FilterActions.getFilterActionID(type), scope));
                }
                else
                {
                    actions.add(PActionRegistry.getDataAction(FilterActions.getFilterActionID(type), provider));
                }
            }
            init(actions);
        }

        public String getGroupName()
        {
            return FILTER_GROUP;
        }

        public PAction.ActionType getActionType()
        {
            // Only provider-backed filter actions keep a selected state, which is why only that
            // case uses the exclusive submenu type.
            if (provider == null)
            {
                return PAction.ActionType.Submenu;
            }
            else
                return PAction.ActionType.SubmenuExclusive;
        }

        public String getToolTipText()
        {
            return Messages.getString("CustomActions1.displayFilters.ToolTip");
        }

        public String getCaption()
        {
            return Messages.getString("VISDISPLAY_TOOLTIP_HR_FILTER");
        }

    }
}
