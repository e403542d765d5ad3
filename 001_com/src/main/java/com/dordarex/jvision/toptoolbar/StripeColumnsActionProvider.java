/*
 * Supplies eight layout actions that set the column count of the stripe layout, one for each count
 * from 1 to 8. Each action's ID is STRIPE_COLUMNS_ followed by its count and is built by the
 * static helper, so other code can find an action by its column count. The actions are enabled
 * only while the main frame is in stripe layout. Performing one applies its count to the first
 * screen and then refreshes the frame.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.VisScreen2;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class StripeColumnsActionProvider implements PActionProvider {
    public StripeColumnsActionProvider() {
    }

    public List<PAction> getActions() {
        List<PAction> actions = new ArrayList<PAction>();
        for (int i = 1; i <= 8; ++i) {
            actions.add(new StripeColumnsAction(i));
        }
        return actions;
    }

    /**
     * For example, 3 gives STRIPE_COLUMNS_3; counts outside 1 to 8 still yield an ID, but no
     * action here carries it.
     */
    public static String getActionIDForColumnCount(int column) {
        return "STRIPE_COLUMNS_" + Integer.toString(column);
    }


    private static class StripeColumnsAction extends AbstractPAction {
        private int columns;

        public StripeColumnsAction(int columns) {
            this.columns = columns;
        }

        public String getCaption() {
            return getToolTipText();
        }

        public String getGroupName() {
            return LAYOUT_GROUP;
        }

        @Override
        public boolean isAvailable() {
            // Only the one-column action reports itself available; the other seven return false.
            return (columns == 1);
        }

        @Override
        protected boolean isEnabledImpl() {
            return JVision2.getMainFrame().getLytMode() == MainLayoutType.stripe;
        }

        public String getID() {
            return getActionIDForColumnCount(columns);
        }

        public String getToolTipText() {
            // Counts above 1 use the plural message key and 1 uses the single one, with the count
            // filled into the pattern.
            if (columns > 1) {
                return MessageFormat.format(Messages.getString("CustomActions1.screenLayoutStripeCols.screenLayoutStripeCols.Multiple.ToolTip"), Integer.toString(columns));
            } else {
                return MessageFormat.format(Messages.getString("CustomActions1.screenLayoutStripeCols.screenLayoutStripeCols.Single.ToolTip"), Integer.toString(columns));
            }
        }

        public boolean perform(Component uiComponent) {
            notifyActionPerformed();
            // Keeps the first screen's current layout mode, passes the column count with -1 as the
            // next argument, and then has the frame refresh.
            final int newNrCols = columns;
            VisScreen2 screen = JVision2.getMainFrame().getScreens().get(0);
            screen.setLytMode(screen.getLytMode(), newNrCols, -1, true);
            JVision2.getMainFrame().updateLytHRs();
            return true;
        }
    }
}
