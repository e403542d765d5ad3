/*
 * Screen-scoped action that shows the current screen's layout as a caption and applies a chosen
 * grid of columns and rows to it. The inner action lists itself as its only subaction, and its
 * plain perform does nothing. The grid is set through perform(cols, rows), which switches the
 * screen to variable mode and fires a content change so the caption is read again. updateComponent
 * fires the same change on demand.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.dordarex.jvision.vis.VisScreen2;
import com.dordarex.jvision.vis.layout.LytScreen;

import java.awt.Component;

public class VariableLayoutChooserDataAction extends AbstractPDataAction
{

    public static final String ID = "VARIABLE_LAYOUT_CHOOSER";

    @Override
    public String getID()
    {
        return ID;
    }

    @Override
    protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider)   
    {
        return new VariableLayoutChooserAction(scope, dataProvider);
    }

    @Override
    public boolean canHandleDataProvider(PDataProvider.ProviderType provider)
    {

        return provider == PDataProvider.ProviderType.Screen;
    }

    @Override
    public PDataScope[] getAvailableScopes()
    {
        return new PDataScope[] { PDataScope.CurrentScreen };
    }

    public class VariableLayoutChooserAction extends AbstractInnerPAction
    {

        public VariableLayoutChooserAction(PDataScope scope, PDataProvider provider)
        {
            super("layout-configuration.svg", scope, provider);
        }

        @Override
        public String getGroupName()
        {
            return LAYOUT_GROUP;
        }

        @Override
        public String getCaption()
        {
            // Uses the layout's description when it has one, otherwise columns by rows: for
            // example, 3 columns and 2 rows give 3x2. With no screen, the caption is empty.
            VisScreen2 screen = this.getScreen();

            if (screen != null)
            {
                LytScreen layout = screen.getLyt();
                String layoutDescription = layout.getDescription();

                if (layoutDescription != null)
                {
                    return layoutDescription;
                }
                else
                {
                    StringBuilder caption = new StringBuilder();
                    caption.append(layout.getCols()).append("x").append(layout.getRows());
                    return caption.toString();
                }
            }

            return "";
        }

        @Override
        public String getName()
        {
            return Messages.getString("VariableLayoutChooserAction.Caption");
        }

        @Override
        public String getToolTipText()
        {
            return Messages.getString("VariableLayoutChooserAction.Tooltip");
        }

        @Override
        public PAction[] getSubactions()
        {
            // The single subaction is this action itself, not a list of layouts.
            return new PAction[] { this };
        }

        @Override
        protected boolean isEnabledImpl()
        {
            VisScreen2 screen = this.getScreen();

            if (screen == null || !screen.isLayoutChangeAllowed())
            {
                return false;
            }
            // Unlike the per-layout actions, the mode is read from the screen rather than from the
            // main frame.
            return (screen.getLytMode() == MainLayoutType.variable);
        }

        @Override
        public boolean perform(Component uiComponent)
        {
            // Clicking does nothing and still reports success; the layout is applied only through
            // perform(cols, rows).
            return true;
        }

        public void updateComponent()
        {
            this.fireContentChanged(false);
        }

        /**
         * Listeners are notified even when no screen is found, in which case false is returned and
         * nothing changes.
         */
        public boolean perform(int cols, int rows)
        {
            this.notifyActionPerformed();

            VisScreen2 screen = this.getScreen();

            if (screen != null)
            {
                screen.setLytMode(MainLayoutType.variable, cols, rows, true);
                // Fires a content change so the caption, which reads the layout's columns and
                // rows, reflects the new grid.
                this.fireContentChanged(false);
                return true;
            }

            return false;
        }
    }
}
