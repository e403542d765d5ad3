/*
 * Display-scoped action that opens the windowing tree dialog for each targeted display that holds
 * data. The display list comes from the scope when one is set, otherwise from the provider. Its
 * caption repeats the tooltip text, and its ID is listed first in WindowLevelGroupDataAction's
 * subactions.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.windowingtree.WindowingTreeDlg;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.util.List;

public class WindowingDialog2DataAction extends AbstractPDataAction
{
    public static final String ID = "WINDOWING_DIALOG_ADVANCED";

    private class WindowingDialog2Action extends AbstractInnerPAction
    {

        public WindowingDialog2Action(PDataScope scope, PDataProvider provider)
        {
            super("win_lev_default.svg", scope, provider);
        }

        @Override
        public String getName()
        {
            return Messages.getString("FixedActions.windowing.windowLevel.Name");
        }

        @Override
        public String getCaption()
        {
            // Caption and tooltip show the same message.
            return getToolTipText();
       }

        @Override
        public String getGroupName()
        {
            return WINDOW_LEVEL_GROUP;
        }

        @Override
        public String getToolTipText()
        {
            return Messages.getString("FixedActions.windowing.windowLevel.ToolTip");
        }

        @Override
        public boolean perform(Component uiComponent)
        {
           notifyActionPerformed();

            List<VisDisplay2> displays;
            // A set scope takes precedence over the provider; with no scope, the provider must be
            // non-null.
            if (this.scope != null)
            {
                displays = getVisDisplays(this.scope);
            }
            else
            {
                displays = this.provider.getVisDisplays();
            }
            // One dialog is created and shown for each display with data, so several displays can
            // open several dialogs. Empty displays are skipped, and perform still returns true.
            for (VisDisplay2 display : displays)
            {
               // only show if a data set is attached to the VisDisplay2
               if (display.hasData())
                  {
                  WindowingTreeDlg windowTreeDlg = new WindowingTreeDlg(display);
                  windowTreeDlg.setVisible(true);
               }
            }
            return true;
        }

    }

    @Override
    protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider)
    {
        return new WindowingDialog2Action(scope, dataProvider);
    }

    @Override
    public PDataScope[] getAvailableScopes()
    {
        return new PDataScope[] { PDataScope.CurrentDisplay };
    }

    @Override
    public String getID()
    {
        return ID;
    }
}
