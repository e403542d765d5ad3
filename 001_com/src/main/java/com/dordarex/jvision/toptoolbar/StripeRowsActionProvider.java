/*
 * Counterpart of the column provider for rows: eight actions for row counts 1 to 8, with IDs of
 * STRIPE_ROWS_ plus the count, enabled only in stripe layout. Unlike the column actions,
 * performing one sets the layout on the main frame itself and names the stripe mode explicitly. It
 * then requests focus for the frame and refreshes its layout.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.MainFrame2;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class StripeRowsActionProvider implements PActionProvider {
    public StripeRowsActionProvider() {
    }

    public List<PAction> getActions() {
        List<PAction> actions = new ArrayList<PAction>();
        for (int i = 1; i <= 8; ++i) {
            actions.add(new StripeRowsAction(i));
        }
        return actions;
    }

    /**
     * The parameter is a row count; for example, 5 gives STRIPE_ROWS_5.
     */
    public static String getActionIDForRowCount(int column) {
        return "STRIPE_ROWS_" + Integer.toString(column);
    }


    private static class StripeRowsAction extends AbstractPAction {
        private int rows;

        public StripeRowsAction(int rows) {
            this.rows = rows;
        }

        public String getCaption() {
            return getToolTipText();
        }

        public String getGroupName() {
            return LAYOUT_GROUP;
        }

        @Override
        public boolean isAvailable() {
            // Only the one-row action reports itself available; the other seven return false.
            return (rows == 1);
        }

        @Override
        protected boolean isEnabledImpl() {
            return JVision2.getMainFrame().getLytMode() == MainLayoutType.stripe;
        }

        public String getID() {
            return getActionIDForRowCount(rows);
        }

        public String getToolTipText() {
            if (rows > 1) {
                return MessageFormat.format(Messages.getString("CustomActions1.screenLayoutStripe.screenLayoutStripe.Multiple.ToolTip"), Integer.toString(rows));
            } else {
                return MessageFormat.format(Messages.getString("CustomActions1.screenLayoutStripe.screenLayoutStripe.Single.ToolTip"), Integer.toString(rows));
            }
        }

        public boolean perform(Component uiComponent) {
            notifyActionPerformed();

            MainFrame2 mf = JVision2.getMainFrame();
            // Passes -1 in the position where the column actions pass their count, and the row
            // count after it.
            mf.setLytMode(MainLayoutType.stripe, -1, rows, true);
            mf.requestFocus();
            mf.updateLytHRs();
            return true;
        }
    }
}
