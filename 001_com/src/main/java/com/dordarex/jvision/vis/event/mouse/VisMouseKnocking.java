/*
 * Turns a mouse knock against the receiver's edge into a layout side index: West 0, East 1, North
 * 2, South 3, or -1 for none. The side is computed only for non-drag events. It is then cleared
 * again when that edge should not react to the component the event came from.
 */
package com.dordarex.jvision.vis.event.mouse;

import com.renvorio.pacs.impaxee.vistoolbar.VisDisplayToolBar;
import com.dordarex.gui.util.event.MouseKnocking;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisDisplayScrollBar;

import java.awt.Component;
import java.awt.event.MouseEvent;

public class VisMouseKnocking extends MouseKnocking {

    /**
     * Stays -1 for drag events and for any side name other than the four mapped below.
     */
    private int side= -1;

    public VisMouseKnocking(Component knockReceiver, MouseEvent e,
            boolean dragging) {
        super(knockReceiver, e);
        if (!dragging) {
            translateSideToLytSide();
            handleAlignedComponents(e.getComponent());
        }
    }

    private void translateSideToLytSide() {
        String knockingSide= super.getSide();
        if (knockingSide == "North") {
            side= 2;

        } else if (knockingSide == "West") {
            side= 0;

        } else if (knockingSide == "South") {
            side= 3;

        } else if (knockingSide == "East") {
            side= 1;
        }
    }

    private void handleAlignedComponents(Component c) {
        if (c instanceof VisDisplayScrollBar) {
            if (VisDisplayScrollBar.getConfiguredAlignment() != side) {
                side= -1;
            }
        } else if (c instanceof VisDisplayToolBar) {
            if (VisDisplayToolBar.getConfiguredAlignment() != side) {
                side= -1;
            }
        } else if (c instanceof VisDisplay2) {
            // On the display itself, a knock is dropped when that edge holds a scroll bar that is
            // not hidden, or a toolbar without knocking configured.
            if ((VisDisplayScrollBar.getConfiguredAlignment() == side
                    && !VisDisplayScrollBar.isHideScrollbar()) ||
                (VisDisplayToolBar.getConfiguredAlignment() == side
                && !VisDisplayToolBar.isToolbarMouseKnockingConfigured())) {
                side= -1;
            }
        }

    }

    public int getLytSide() {
        return side;
    }
}
