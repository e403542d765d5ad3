/*
 * Builds one screen-scoped action per VariableLayout constant, so the toolbar can switch the
 * current screen to any variable layout. getDataActions wraps each constant in a
 * VariableLayoutDataAction, whose ID and icon are derived from the constant's ID. That data action
 * creates a VariableLayoutAction for a given provider and scope. The inner action takes its screen
 * from the provider when one is set and otherwise from the current screen. It is enabled only
 * while the main frame is in variable layout mode and the screen allows layout changes, and it
 * shows as selected when the screen's layout is equivalent to its type.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataAction;
import com.renvorio.pacs.impaxee.actions.PDataActionProvider;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.hanging.model.enums.VariableLayout;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.VisScreen2;
import com.dordarex.jvision.vis.layout.LytScreen;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides actions for all variable layout types.
 *
 */
public class VariableLayoutActionProvider implements PDataActionProvider
{
    /**
     * The icon file name is built from the layout ID, so each constant needs a matching
     * icon_variable_layout_<id>.svg resource.
     */
    private String getIconForType(VariableLayout type)
    {
        return "icon_variable_layout_" + type.getID() + ".svg";
    }

    /**
     * Public so other actions can find these layouts in the registry;
     * VariableLayoutGroupDataAction uses it to collect the same IDs.
     */
    public static String getActionIDForType(VariableLayout type)
    {
        return "VARIABLE_LAYOUT_" + type.getID();
    }

    @Override
    public List<PDataAction> getDataActions()
    {
        List<PDataAction> actions = new ArrayList<>();

        // Adds one action per enum constant in declaration order.
        for(VariableLayout type : VariableLayout.values())
        {
            actions.add(new VariableLayoutDataAction(type));
        }

        return actions;
    }

    private class VariableLayoutDataAction extends AbstractPDataAction
    {
        final VariableLayout type;

        public VariableLayoutDataAction(VariableLayout type)
        {
            // type is set before init() is called, so any use of getID during init sees the layout
            // rather than null.
            super(true);
            this.type = type;
            init();
        }

        @Override
        protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider)
        {
            return new VariableLayoutAction(dataProvider, scope);
        }

        @Override
        public boolean canHandleDataProvider(PDataProvider.ProviderType provider)
        {
            // Only screen providers are supported; other provider types get no action of this
            // kind.
            return provider == PDataProvider.ProviderType.Screen;
        }

        @Override
        public PDataScope[] getAvailableScopes()
        {
            return new PDataScope[] { PDataScope.CurrentScreen };
        }

        @Override
        public String getID()
        {
            return getActionIDForType(this.type);
        }

        private class VariableLayoutAction extends AbstractInnerPAction
        {

            public VariableLayoutAction(PDataProvider provider, PDataScope scope)
            {
                super(getIconForType(type), scope, provider);
            }

            @Override
            public String getCaption()
            {
                // The formatted resource text has the layout description inserted and, when
                // present, the extension appended after a space; a null extension leaves the
                // caption as formatted.
                String caption = MessageFormat.format(Messages.getString("CustomActions1.screenLayoutVariable.screenLayoutVariable.Caption"), type.getDescription());
                String extension = type.getDescriptionExtension();
                if(extension != null)
                {
                    caption +=  " " + extension;
                }
                return caption;
            }

            @Override
            public String getGroupName()
            {
                return LAYOUT_GROUP;
            }

            @Override
            public boolean isSelectable()
            {
                return true;
            }

            @Override
            public boolean isSelected()
            {

                // A disabled action never shows as selected, so no layout is marked while the main
                // frame is outside variable mode or the screen forbids layout changes.
                if(!this.isEnabledImpl())
                {
                    return false;
                }

                VisScreen2 screen;
                // The same provider-or-current-screen lookup is repeated in isEnabledImpl and
                // perform: a provider-bound action follows its own screen, and an unbound one
                // follows whichever screen is current.
                if(this.provider != null)
                {
                    screen = this.provider.getVisScreen();
                }
                else
                {
                    screen = AbstractPDataAction.getCurrentScreen();
                }
                if (screen == null)
                {
                return false;
                }
                // A missing screen or layout yields not selected rather than an exception.
                LytScreen lyt = screen.getLyt();
                if(lyt == null)
                {
                    return false;
                }
                return (lyt.isEquivalent(type));
            }

            @Override
            protected boolean isEnabledImpl()
            {
                VisScreen2 screen;
                if(this.provider != null)
                {
                    screen = this.provider.getVisScreen();
                }
                else
                {
                    screen = AbstractPDataAction.getCurrentScreen();
                }
                if (screen == null || !screen.isLayoutChangeAllowed())
                {
                    return false;
                }
                // The mode is read from the main frame here, whereas the chooser action checks the
                // screen's own mode.
                return (JVision2.getMainFrame().getLytMode() == MainLayoutType.variable);
            }

            @Override
            public String getToolTipText()
            {
                String tooltip = MessageFormat.format(Messages.getString("CustomActions1.screenLayoutVariable.screenLayoutVariable.ToolTip"), type.getDescription());
                String extension = type.getDescriptionExtension();
                if(extension != null)
                {
                    tooltip +=  " " + extension;
                }
                return tooltip;
            }

            @Override
            public boolean isUpdatingListeners()
            {

                // Only instances bound to a provider report that they update listeners.
                return this.provider != null;
            }

            @Override
            public boolean perform(Component uiComponent)
            {
                this.notifyActionPerformed();

                VisScreen2 screen;
                if(this.provider != null)
                {
                    screen = this.provider.getVisScreen();
                }
                else
                {
                    screen = AbstractPDataAction.getCurrentScreen();
                }
                if(screen == null)
                {
                    return false;
                }
                // Keeps the screen's current main layout mode and swaps only the variable layout;
                // false comes back only when there is no screen. The enabled state is not
                // rechecked here.
                screen.setLytMode(screen.getLytMode(), type, true);
                return true;
            }

        }
    }
}
