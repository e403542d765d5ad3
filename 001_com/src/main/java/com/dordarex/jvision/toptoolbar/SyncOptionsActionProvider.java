/*
 * Creates a toggle action for each of three synchronization options: zoom/pan, scrolling and
 * window level. Their selection state is kept on the enum constants themselves. Because each enum
 * constant is a single shared instance, all actions for one option see a single flag. getActions
 * reloads all three flags from configuration on each call before building the actions, and builds
 * none in a reduced product version.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;
import com.renvorio.pacs.impaxee.config.Config;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class SyncOptionsActionProvider implements PActionProvider {

    private static final String ID_PREFIX = "SYNC_OPTION_";

    public enum SyncOption {
        ZOOM_PAN,
        SCROLLING,
        WINDOW_LEVEL;

        /**
         * Mutable state on a shared enum constant, changed only through the private setSelected by
         * this provider's code.
         */
        private boolean isSelected;

        private void setSelected(boolean selected) {
            isSelected = selected;
        }

        public boolean isSelected() {
            return isSelected;
        }
    }

    public List<PAction> getActions() {
        List<PAction> actions = new ArrayList<PAction>();
        // The flags are set from configuration even when no actions are built below, so a reduced
        // version still reports the configured values.
        SyncOption.ZOOM_PAN.setSelected(Config.impaxee.jvision.SYNCHRONIZE.SyncZoomPan.get());
        SyncOption.SCROLLING.setSelected(Config.impaxee.jvision.SYNCHRONIZE.SyncScroll.get());
        SyncOption.WINDOW_LEVEL.setSelected(Config.impaxee.jvision.SYNCHRONIZE.SyncWindow.get());

        if (!Product.isReducedVersion()) {
            actions.add(new SyncOptionAction(SyncOption.ZOOM_PAN));
            actions.add(new SyncOptionAction(SyncOption.SCROLLING));
            actions.add(new SyncOptionAction(SyncOption.WINDOW_LEVEL));
        }
        return actions;
    }

    private String getIconImpl(SyncOption syncOption) {
        return "syncOption_" + syncOption.name() + ".svg";
    }

    public static String getIDForSyncOption(SyncOption syncOption) {
        return ID_PREFIX + syncOption.name();
    }

    private class SyncOptionAction extends SelectablePAction {

        private SyncOption syncOption;

        public SyncOptionAction(SyncOption syncOption) {
            // The icon name is syncOption_ plus the constant name, for example
            // syncOption_ZOOM_PAN.svg; the ID follows the same pattern, as in
            // SYNC_OPTION_ZOOM_PAN.
            super(getIconImpl(syncOption));
            this.syncOption = syncOption;
        }

        public String getCaption() {
            return getToolTipText();
        }

        public String getName() {
            return Messages.getString("FixedActions.syncOptions." + syncOption.name() + ".Name");
        }

        public String getGroupName() {
            return GENERAL_GROUP;
        }

        public String getID() {
            return getIDForSyncOption(syncOption);
        }

        public String getToolTipText() {
            return Messages.getString("FixedActions.syncOptions." + syncOption.name() + ".ToolTip");
        }

        public boolean perform(Component uiComponent) {
            // Toggles the shared enum flag rather than a field of this action, then notifies
            // listeners; the new value is not written back to configuration here.
            syncOption.setSelected(!syncOption.isSelected());
            super.fireSelectionChanged();
            return true;
        }

        @Override
        public boolean isSelected() {
            return syncOption.isSelected();
        }
    }
}
