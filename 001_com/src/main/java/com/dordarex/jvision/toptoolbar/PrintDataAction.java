/*
 * Provides the print command as a data action that the action framework instantiates once per data
 * scope, and each instance gathers the images for its scope and hands them to PrintUtils.print.
 * createDataAction wraps a scope and provider in the inner PrintAction, whose caption, tooltip,
 * name, icon and shortcut are each chosen by comparing that scope. Printing availability is read
 * once into a static flag that every instance reports. For the current-screen scope, perform also
 * derives a rows-by-columns grid from the screen and display layouts through getFormatsOnScreen
 * and passes it along with the images.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.dordarex.jvision.vis.PrintUtils;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;
import com.dordarex.jvision.vis.layout.LytDisplay;
import com.dordarex.jvision.vis.layout.LytScreen;
import com.dordarex.util.message.Message;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

public class PrintDataAction extends AbstractPDataAction {

    public static final String ID = "PRINT";

    /**
     * Set once in the static initializer when the class loads, so printing services that appear or
     * vanish later are not picked up while the class stays loaded.
     */
    private static final boolean isAvailable;

    // print is only available if a printer (service) is installed. Otherwise
    // hide the action
    static {
        isAvailable = PrintUtils.isPrintingAvailable();
    }

    public static boolean isAvailable() {
        return isAvailable;
    }

    @Override
    protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider) {
        return new PrintAction(scope, dataProvider);
    }

    @Override
    public PDataScope[] getAvailableScopes() {
        // Each scope listed here gets its own PrintAction through createDataAction, and
        // PrintGroupAction requests these same six scopes from the registry.
        return new PDataScope[] { PDataScope.CurrentDisplay, PDataScope.AllDisplayed, PDataScope.SelectedImages,
                PDataScope.KeyImages, PDataScope.CurrentScreen, PDataScope.CurrentImage };
    }

    @Override
    public String getID() {
        return ID;
    }

    /**
     * AllDisplayed gets the screen icon, and CurrentDisplay or any call with a non-null provider
     * gets the display icon. Everything else, for example SelectedImages with no provider, gets
     * null.
     */
    private static String getIconForType(PDataScope scope, PDataProvider provider) {
        if (scope == PDataScope.AllDisplayed) {
            return "print_screen.svg";
        } else if (scope == PDataScope.CurrentDisplay || provider != null) {
            return "print_display.svg";
        } else {
            return null;
        }
    }

    /**
     * One print command bound to a single scope or, when the scope is null, to a provider that
     * alone decides which images are printed.
     */
    private class PrintAction extends AbstractInnerPAction {

        public PrintAction(PDataScope scope, PDataProvider provider) {
            super(getIconForType(scope, provider), scope, provider);
        }

        @Override
        public String getCaption() {
            // A null scope falls through to the generic PRINT caption, while the tooltip and name
            // below treat null like CurrentDisplay.
            if (scope == PDataScope.AllDisplayed) {
                return Messages.getString("CustomActions1.printAllImagesOnScreen.Caption");
            } else if (scope == PDataScope.CurrentDisplay) {
                return Messages.getString("CustomActions1.printAllImagesInDisplay.Caption");
            } else if (scope == PDataScope.SelectedImages) {
                return Messages.getString("CustomActions1.printSelectedImages.Caption");
            } else if (scope == PDataScope.KeyImages) {
                return Messages.getString("CustomActions1.printKeyImages.Caption");
            } else if (scope == PDataScope.CurrentImage) {
                return Messages.getString("PrintDataAction.PrintCurrentImage.Caption");
            } else if (scope == PDataScope.CurrentScreen) {
                return Messages.getString("PrintDataAction.PrintCurrentScreen.Caption");
            } else {
                return Messages.getString("PRINT");
            }
        }

        @Override
        public String getGroupName() {
            return EXPORT_PRINT_GROUP;
        }

        @Override
        public KeyShortcut getDefaultShortcut() {
            // Only the two broadest scopes get a default P shortcut, with modifier values 2 and 3;
            // every other scope has none.
            if (scope == PDataScope.CurrentDisplay) {
                return new KeyShortcut(KeyEvent.VK_P, 2);
            } else if (scope == PDataScope.AllDisplayed) {
                return new KeyShortcut(KeyEvent.VK_P, 3);
            } else {
                return null;
            }
        }

        @Override
        public String getToolTipText() {
            if (scope == PDataScope.AllDisplayed) {
                return Messages.getString("CustomActions1.printAllImagesOnScreen.ToolTip");
            } else if (scope == PDataScope.CurrentDisplay || scope == null) {
                return Messages.getString("CustomActions1.printAllImagesInDisplay.ToolTip");
            } else if (scope == PDataScope.SelectedImages) {
                return Messages.getString("CustomActions1.printSelectedImages.ToolTip");
            } else if (scope == PDataScope.KeyImages) {
                return Messages.getString("CustomActions1.printKeyImages.ToolTip");
            } else if (scope == PDataScope.CurrentImage) {
                return Messages.getString("PrintDataAction.PrintCurrentImage.ToolTip");
            } else if (scope == PDataScope.CurrentScreen) {
                return Messages.getString("PrintDataAction.PrintCurrentScreen.ToolTip");
            } else {
                return null;
            }
        }

        @Override
        public String getName() {
            if (scope == PDataScope.AllDisplayed) {
                return Messages.getString("CustomActions1.printAllImagesOnScreen.Name");
            } else if (scope == PDataScope.CurrentDisplay || scope == null) {
                return Messages.getString("CustomActions1.printAllImagesInDisplay.Name");
            } else if (scope == PDataScope.SelectedImages) {
                return Messages.getString("CustomActions1.printSelectedImages.Name");
            } else if (scope == PDataScope.KeyImages) {
                return Messages.getString("CustomActions1.printKeyImages.Name");
            } else if (scope == PDataScope.CurrentImage) {
                return Messages.getString("PrintDataAction.PrintCurrentImage.Name");
            } else if (scope == PDataScope.CurrentScreen) {
                return Messages.getString("PrintDataAction.PrintCurrentScreen.Name");
            } else {
                return null;
            }
        }

        @Override
        public boolean isAvailable() {
            // Reads the outer class's static flag, so all print actions appear or hide together.
            return PrintDataAction.isAvailable;
        }

        /**
         * returns a list of all visible vis on the selected screen
         */
        private List<VisData> getVisibleVisOnScreen(VisScreen2 selectedScreen) {
            List<VisData> viss = new ArrayList<VisData>();
            for (VisDisplay2 display : selectedScreen.getVisDisplays()) {
                for (Vis2 vis : display.getVisViews()) {
                    if (vis.hasData()) {
                        viss.add(vis.getView().getVis());
                    }
                }
            }
            return viss;
        }

        @Override
        public boolean perform(Component uiComponent) {
            // Notification happens before any check, so it is sent even when nothing ends up being
            // printed.
            notifyActionPerformed();
            final List<VisData> visData;
            // Stays null for every scope except CurrentScreen.
            int[] formats = null;
            if (this.scope == PDataScope.CurrentScreen) {
                // The screen is found from the most recently modified view by walking from its
                // parent to the display and then to the screen. With no such view the action
                // returns false without showing the empty-data dialog.
                VisData v = VisData.getLastModified();
                if (v == null)
                    return false;
                VisScreen2 selectedScreen = v.getParent().getVisDisplay().getVisScreen();
                visData = getVisibleVisOnScreen(selectedScreen);
                // May be null when the displays with data use different layouts, and null is
                // passed on to PrintUtils.print as is.
                formats = getFormatsOnScreen(selectedScreen);
            } else if (scope != null) { // scope decides
                visData = AbstractPDataAction.getVisDatas(scope);
            } else { // provider entirely decides
                visData = provider.getVisDatas();
            }
            // An empty list from any of the three sources shows an info dialog instead of printing
            // and reports failure.
            if (visData.isEmpty()) {
                Message.info(Messages.getString("PrintDataAction.NoImagesDialog.Title"), //$NON-NLS-1$
                        Messages.getString("PrintDataAction.NoImagesDialog.Msg")); //$NON-NLS-1$
                return false;
            }

            return PrintUtils.print(visData, formats);
        }
    }

    /**
     * Computes the combined image grid of a screen as screen rows times display rows and screen
     * columns times display columns. For a 1x2 screen whose displays are all 2x2, the result is
     * {2, 4}. The reference layout is the first display's, whether or not it holds data, and
     * displays without data are not compared. Any compared display with a different layout type,
     * row count or column count makes the result null. The screen must contain at least one
     * display, because the first one is read unconditionally.
     */
    public int[] getFormatsOnScreen(VisScreen2 selectedScreen) {
        VisDisplay2 firstDisplay = selectedScreen.getVisDisplays().get(0);
        LytDisplay lyt = firstDisplay.getLyt();
        for (VisDisplay2 display : selectedScreen.getVisDisplays()) {
            if (display.hasData()) {
                if (!equalsLyt(lyt, display.getLyt())) {
                    return null;
                }
            }
        }
        LytScreen lytScreen = selectedScreen.getLyt();
        return new int[] { lytScreen.getRows() * lyt.getRows(), lytScreen.getCols() * lyt.getCols() };
    }

    private boolean equalsLyt(LytDisplay lyt, LytDisplay lyt2) {
        // Layouts match when main layout type, columns and rows are all equal; no other layout
        // property is compared.
        return lyt.getMainLayoutType() == lyt2.getMainLayoutType() && lyt.getCols() == lyt2.getCols()
                && lyt.getRows() == lyt2.getRows();
    }
}
