/*
 * Persistent on/off toggle for whether hot regions are painted, defaulting to on. On every
 * selection change it sets the static visibility status shared through VisHRSet, then walks each
 * screen, display and vis of the main frame and asks every existing hot-region set to update its
 * regions.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePersistantPAction;
import com.dordarex.gui.controls.hotregion.HotRegion;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisHRSet;
import com.dordarex.jvision.vis.VisScreen2;

import java.awt.event.KeyEvent;

public class ToggleHotRegionPaintedAction extends SelectablePersistantPAction {

    public static final String ID = "HOTREGION_PAINTED";

    public ToggleHotRegionPaintedAction() {
        // The first argument is the key under which the selection state is persisted.
        super("hotregion_painted", "hotregions_on.svg");
    }

    @Override
    protected boolean getDefaultValue() {
        // Returned as the default selection, so hot regions start out painted.
        return true;
    }

    @Override
    public KeyShortcut getDefaultShortcut() {
        return new KeyShortcut(KeyEvent.VK_H, KeyEvent.CTRL_MASK);
    }

    @Override
    protected void selectionChangedImpl(boolean newState) {
        // Selected maps to DEFAULT visibility and deselected to FULLY_TRANSPARENT; the value is a
        // static field shared by all hot-region sets.
        VisHRSet.visibilityStatus = newState ? HotRegion.VisibilityStatus.DEFAULT
                : HotRegion.VisibilityStatus.FULLY_TRANSPARENT;
        // The static status is stored before this check, so it is set even when no main frame
        // exists yet to refresh.
        if (JVision2.getMainFrame() == null) {
            return;
        }
        for (VisScreen2 screen : JVision2.getMainFrame()
                .getScreens()) {
            for (VisDisplay2 display : screen.getDisplays()) {
                for (Vis2 vis : display.getVisViews()) {
                    VisHRSet hrSet = vis.getHRSet();
                    // A vis without a hot-region set is skipped.
                    if (hrSet != null) {
                        hrSet.updateHRs();
                    }
                }
            }
        }

    }

    @Override
    public String getCaption() {
        return Messages.getString("Paint_Hotregions_Description");
    }

    @Override
    public String getGroupName() {
        return GENERAL_GROUP;
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getToolTipText() {
        return Messages.getString("ACTION_MAIN_VIS_HOT_REGIONS_SHALL_BE_PAINTED");
    }
}
