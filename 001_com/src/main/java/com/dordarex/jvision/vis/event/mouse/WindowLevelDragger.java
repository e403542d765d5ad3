/*
 * Turns a drag gesture into windowing TEvents sent to the view of the vis's data; actualDrag
 * records whether any drag event has arrived since the press. The press and the first drag repaint
 * the vis. The release marks the interaction as ended only when a drag took place.
 */
package com.dordarex.jvision.vis.event.mouse;

import com.renvorio.pacs.base.swing.util.ModifierKeys;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.vis.DragHandler;
import com.dordarex.jvision.vis.DragInfo;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisMouseHandler;

import java.awt.event.MouseEvent;

/**
 * Invoked on mousePressed, mouseDragged, and mouseReleased. Dispatches TEvents
 * to perform windowing.
 */
public class WindowLevelDragger extends DragHandler {

    private boolean actualDrag= false;

    @Override
    public void drag(MouseEvent e, DragInfo info, VisMouseHandler handler) {
        // repaint screen - only on the first drag event!
        boolean refresh= !actualDrag;
        // Set before performWindowing, so the first drag both repaints and removes the hot
        // regions, while later drags skip the refresh.
        actualDrag= true;
        performWindowing(handler.getVis(), e, refresh, false);
    }

    @Override
    public void startDragging(MouseEvent e, VisMouseHandler handler) {
        // repaint screen
        actualDrag= false;
        performWindowing(handler.getVis(), e, true, false);
    }
    
    @Override
    public void endDragging(MouseEvent e, VisMouseHandler handler) {
        // finish the windowing interaction
        performWindowing(handler.getVis(), e, false, true);
    }

    private void performWindowing(Vis2 vis, MouseEvent e, boolean refresh, boolean interactionEnd) {
        if (vis.getData() != null) {
            if (refresh) {
                if (actualDrag) {
                    // remove the hot regions
                    vis.removeHRs();
                }
                vis.repaint();
            }
            // Ctrl sets bit 1 and shift sets bit 2, so holding both gives flags 3.
            int flags= (ModifierKeys.isCtrl(e) ? 1 : 0)
                    | (e.isShiftDown() ? 2 : 0);
            TEvent te= new TEvent();
            te.id= TEvent.EVENTID_VISUAL_WINDOW;
            // A press released without any drag still sends ACTION_PROGRESS, because actualDrag
            // stays false; actualDrag is reset only on the next press.
            te.interactionModifier= interactionEnd && actualDrag ? TEvent.ACTION_END : TEvent.ACTION_PROGRESS;
            vis.getData().getView().handleTEvent(te, e, flags);
        }
    }

}
