/*
 * Supplies eight film layout actions, one for each square grid from 1x1 to 8x8, all built from the
 * same caption template. Only the 1x1 action reports itself available, and every action is enabled
 * only while the main frame is in film layout mode. Performing one keeps the first screen's
 * current layout mode, sets its rows and columns both to the action's count, and then asks the
 * main frame to refresh its layout.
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

public class FilmLayoutActionProvider implements PActionProvider {

    public List<PAction> getActions() {
        List<PAction> actions = new ArrayList<PAction>();
        // Counts 1 through 8 inclusive give the IDs FILM_LAYOUT_1 to FILM_LAYOUT_8.
        for (int i = 1; i <= 8; i++) {
            actions.add(new FilmLayoutAction(i));
        }
        return actions;
    }

    private static class FilmLayoutAction extends AbstractPAction {

        private int count;

        public FilmLayoutAction(int count) {
            this.count = count;
        }

        public String getCaption() {
            return getToolTipText();
        }

        public String getGroupName() {
            return LAYOUT_GROUP;
        }

        @Override
        public boolean isAvailable() {
            // Only count 1 answers true, although the other seven actions are still created and
            // returned.
            return count == 1;
        }

        @Override
        protected boolean isEnabledImpl() {
            return JVision2.getMainFrame().getLytMode() == MainLayoutType.film;
        }

        public String getID() {
            return getActionIDForCount(count);
        }

        public String getToolTipText() {
            return MessageFormat.format(Messages.getString("CustomActions1.screenLayoutFilm.screenLayoutFilm.ToolTip"), getTypeString(count));
        }

        public boolean perform(Component uiComponent) {
            notifyActionPerformed();

            VisScreen2 screen = JVision2.getMainFrame().getScreens().get(0);
            // The count is passed as both dimensions, so count 3 gives a 3x3 grid, and only on
            // screen index 0.
            screen.setLytMode(screen.getLytMode(), count, count, true);
            JVision2.getMainFrame().updateLytHRs();

            return true;
        }
    }

    static String getTypeString(int count) {
        // For count 4 this returns "4x4", which fills the placeholder in the tooltip message
        // pattern.
        return Integer.toString(count) + "x" + Integer.toString(count);
    }

    public static String getActionIDForCount(int column) {
        return "FILM_LAYOUT_" + Integer.toString(column);
    }

}
