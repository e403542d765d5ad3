/*
 * Data action that toggles synchronization for a set of displays, offered in two scopes: the
 * current display and all displayed ones. Each scope gets its own inner action from
 * createDataAction, with its own caption, tooltip and shortcut. When performed, the inner action
 * works out which displays to use and passes them to the SynchronizationManager, whose result
 * decides whether the selection state is refreshed.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.sync.SynchronizationManager;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.List;

public class SynchronizeDataAction extends AbstractPDataAction {
    public static final String ID = "SYNCHRONIZE";

    @Override
    protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider) {
        return new SynchronizeAction(scope, dataProvider);
    }

    public PDataScope[] getAvailableScopes() {
        return new PDataScope[]{PDataScope.CurrentDisplay, PDataScope.AllDisplayed};
    }

    public String getID() {
        return ID;
    }

    private class SynchronizeAction extends SelectableInnerPAction {

        public SynchronizeAction(PDataScope scope, PDataProvider provider) {
            // Only the non-all-displays variant gets an icon; the all-displayed variant is created
            // with a null icon name.
            super(scope != PDataScope.AllDisplayed ? "synchronize.svg" : null, scope, provider);
        }

        public String getCaption() {
            if (scope == PDataScope.AllDisplayed) {
                return Messages.getString("ACTION_SYNCHRONIZE_ALL");
            } else {
                return Messages.getString("CustomActions2.selectForSynchronization.ToolTip");
            }
        }

        public String getGroupName() {
            return IMAGE_DISPLAY_GROUP;
        }

        public KeyShortcut getDefaultShortcut() {
            // Ctrl+S toggles all displays and Alt+S toggles the current one; any other scope has
            // no default shortcut.
            if (scope == PDataScope.AllDisplayed) {
                return new KeyShortcut(KeyEvent.VK_S, KeyEvent.CTRL_MASK);
            } else if (scope == PDataScope.CurrentDisplay) {
                return new KeyShortcut(KeyEvent.VK_S, KeyEvent.ALT_MASK);
            }
            return null;
        }

        public boolean isSelectedImpl() {
            // Selection mirrors only the first display the provider returns; the state of any
            // other displays is not consulted.
            return provider.getVisDisplays().get(0).isSynchronized();
        }

        @Override
        public String getToolTipText() {
            if (scope == PDataScope.AllDisplayed)
                return Messages.getString("ACTION_SYNCHRONIZE_ALL_DESCRIPTION");
            else
                return Messages.getString("CustomActions2.selectForSynchronization.ToolTip");
        }

        @Override
        public boolean isEnabled(VisData current) {
            // Ignores the given data item and uses the general enabled state.
            return isEnabled();
        }

        private List<VisDisplay2> getDisplays(Component uiComponent) {
            List<VisDisplay2> displays;

            // Displays are chosen by priority: an attached provider wins; otherwise, with AutoSync
            // configured and a Vis2 as source, they come from the mouse position; otherwise they
            // come from the scope.
            if (provider != null) {
                displays = provider.getVisDisplays();
            } else if (Config.impaxee.jvision.SYNCHRONIZE.AutoSync.get() && (uiComponent instanceof Vis2)) {
                displays = getVisDisplaysBasedOnMousePosition();
            } else {
                displays = getVisDisplays(scope);
            }
            return displays;
        }

        public boolean perform(Component uiComponent) {
            List<VisDisplay2> displays = getDisplays(uiComponent);
            // With no displays nothing is done, and the action is not reported as performed.
            if (displays == null) {
                return false;
            }
            notifyActionPerformed();
            // When the manager returns false, forcedSelectionChanged pushes the unchanged state
            // back to listeners, yet perform still returns true.
            if (!SynchronizationManager.getInstance().toggleSynchronization(displays)) {
                forcedSelectionChanged();
            }
            return true;
        }
    }
}
