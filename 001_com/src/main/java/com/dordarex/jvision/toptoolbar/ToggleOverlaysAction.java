/*
 * Toggles drawing of every overlay through the static paint flag on View. perform flips the flag,
 * remaps each open view and sends a repaint event. Selected means overlays are painted, and the
 * tooltip is chosen from the same flag.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.List;

public class ToggleOverlaysAction extends SelectablePAction {
    public static final String ID = "TOGGLE_ALL_OVERLAYS";

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getGroupName() {
        return GENERAL_GROUP;
    }

    @Override
    public String getCaption() {
        return Messages.getString("ToggleOverlaysAction.Caption");
    }

    @Override
    public String getToolTipText() {
        // The tooltip text is picked from the live static flag, so it follows changes made from
        // anywhere.
        if (View.getPaintOverlays()) {
            return Messages.getString("ToggleOverlaysAction.ToolTip.Show");
        } else {
            return Messages.getString("ToggleOverlaysAction.ToolTip.Hide");
        }
    }

    @Override
    public KeyShortcut getDefaultShortcut() {
        return new KeyShortcut(KeyEvent.VK_O, 8);
    }

    @Override
    public boolean perform(Component uiComponent) {
        // The static flag is flipped before the views are remapped, so the remapping reads the new
        // value.
        View.setPaintOverlays(!View.getPaintOverlays());
        // update all Vis Views/Vis
        List<VisData> allVis = JVision2.getMainFrame()
                .getAllVisDatas();
        for (VisData v : allVis) {
            // Each open view is remapped, then a single repaint event is sent for all of them.
            v.getView()
                    .updateMapping(true);
        }
        TEvent tev = new TEvent(TEvent.EVENTID_VISUAL_REPAINT);
        TEventDispatch.sendEvent(tev, null, 20);
        return true;
    }

    @Override
    public boolean isSelected() {
        // The selected state is not stored in the action; it is read from View each time.
        return View.getPaintOverlays();
    }

}
