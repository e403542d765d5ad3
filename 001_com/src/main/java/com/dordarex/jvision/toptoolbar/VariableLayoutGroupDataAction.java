/*
 * Screen-scoped group whose subactions are the per-layout actions from
 * VariableLayoutActionProvider, presented as an exclusive submenu. The group is built per
 * provider: it fetches each layout's data action from PActionRegistry by its action ID. It is
 * enabled only while the registered main variable-layout action is selected and the screen allows
 * layout changes. It offers no scopes of its own and cannot be performed.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.hanging.model.enums.VariableLayout;
import com.dordarex.jvision.vis.VisScreen2;

import java.awt.Component;

public class VariableLayoutGroupDataAction extends AbstractPDataAction
{
    public static final String ID = "VARIABLE_LAYOUT_GROUP";

    @Override
    protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider)
    {

        return new VariableLayoutGroupAction(dataProvider);
    }



    private class VariableLayoutGroupAction extends AbstractInnerPAction
    {

        private PAction[] subActions;
        private PAction variableLayout;


        public VariableLayoutGroupAction(PDataProvider provider)
        {
            super(null, provider);

            // Slot i holds the data action for VariableLayout.values()[i], so the submenu follows
            // enum order.
            this.subActions = new PAction[VariableLayout.values().length];
            for (int i = 0; i < this.subActions.length; i++)
            {
                this.subActions[i] = PActionRegistry.getDataAction(VariableLayoutActionProvider.getActionIDForType(VariableLayout.values()[i]), provider);
            }

            // Looked up once at construction, so the main variable-layout action must already be
            // registered when the group is created.
            this.variableLayout = PActionRegistry.getAction(MainLayoutActionProvider.getActionIDForType(MainLayoutType.variable));
        }

        @Override
        public PAction.ActionType getActionType()
        {
            // SubmenuExclusive presents the subactions as mutually exclusive choices.
            return PAction.ActionType.SubmenuExclusive;
        }

        @Override
        public PAction[] getSubactions()
        {
            return this.subActions;
        }

        @Override
        protected boolean isEnabledImpl()
        {
            // When variable layout is not selected, the group is disabled without looking at the
            // screen. Otherwise the provider itself is cast to VisScreen2, so it must be a screen.
            if (this.variableLayout.isSelected())
            {
                return ((VisScreen2) this.provider).isLayoutChangeAllowed();
            }

            return false;
        }

        @Override
        public String getCaption()
        {
            return Messages.getString("CustomActions1.screenLayoutVariable.ToolTip");
        }

        @Override
        public String getGroupName()
        {
            return LAYOUT_GROUP;
        }

        @Override
        public String getToolTipText()
        {
            return null;
        }

        @Override
        public boolean perform(Component uiComponent)
        {
            // We never perform this action because it is only a virtual group
            throw new UnsupportedOperationException();
        }
    }



    @Override
    public PDataScope[] getAvailableScopes()
    {
        // No scopes are offered, so the group is reached only through a provider, which
        // canHandleDataProvider limits to screens.
        return new PDataScope[0];
    }



    @Override
    public boolean canHandleDataProvider(PDataProvider.ProviderType provider)
    {
        return provider == PDataProvider.ProviderType.Screen;
    }



    @Override
    public String getID()
    {
        return ID;
    }
}
