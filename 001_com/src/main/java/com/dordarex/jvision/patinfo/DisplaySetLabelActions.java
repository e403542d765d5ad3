/*
 * Defines a submenu action whose entries mirror the popup of the display-set label belonging to
 * the current display. getSubactions goes through a SubactionCache, which calls createSubactions
 * to build the entries; isEnabledImpl uses that same list, so the menu is enabled only when the
 * label yields at least one action. Selecting the submenu itself does nothing useful, since
 * perform always throws.
 */
package com.dordarex.jvision.patinfo;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.actions.impl.SubactionCache;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Only available when running automated tests.
 */
public class DisplaySetLabelActions extends AbstractPAction implements SubactionCache.ISubactionProvider {

    private static final ALogger LOGGER = ALogger.getLogger(DisplaySetLabelActions.class);

    public static final String ID = "DISPLAY_SET_LABEL_ACTIONS";
    private final SubactionCache subActionCache = new SubactionCache();

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getGroupName() {
        return GENERAL_GROUP;
    }

    @Override
    public PAction.ActionType getActionType() {
        return PAction.ActionType.Submenu;
    }

    @Override
    public String getCaption() {
        return getID();
    }

    @Override
    public String getToolTipText() {
        return null;
    }

    @Override
    public boolean isAvailable() {
        // Visibility rests solely on the automated-test flag of the running product.
        return Product.isRunningAutoTests();
    }

    @Override
    protected boolean isEnabledImpl() {
        // Calling getSubactions here may make the cache build the subactions, so checking the
        // enabled state can walk the UI tree below.
        return ArrayUtils.isNotEmpty(getSubactions());

    }

    /**
     * Only the subactions are meant to run; performing the submenu entry itself is rejected.
     */
    @Override
    public boolean perform(Component uiComponent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public PAction[] getSubactions() {
        return subActionCache.getSubactions(this);
    }

    /**
     * Finds the label by walking from the main frame's first toolbar through the sequence panel to
     * its pane, keyed by the current display set.
     */
    @Override
    public PAction[] createSubactions() {
        VisDisplay2 display = AbstractPDataAction.getCurrentDisplay();

        if (display != null && display.hasData()) {
            IDisplaySet displaySet = display.getData().getDisplaySet();
            DisplaySetLabel label = JVision2.getMainFrame().getToolBar(0).getSeqPanel().getSeqPane().getDisplaySetLabel(displaySet);

            if (label != null) {
                // Hands back the label popup's own actions, so they behave exactly as in that
                // popup.
                return label.createPopup().getActions().toArray(PAction[]::new);
            } else {
                LOGGER.warn("Display set label not found for: {}", displaySet);
            }
        }
        
        // An empty array, never null, covers no display, a display without data, and a missing
        // label, which leaves the submenu disabled.
        return new PAction[0];
    }    
}
