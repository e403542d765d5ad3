/*
 * Rotates the views of the current display to the right by sending a rotate-right TEvent to that
 * display through TEventDispatch. Its default shortcut is the right arrow with modifier value 10,
 * the same modifier value that the left-rotation action pairs with the left arrow.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * Action to rotate the views of the current display to the right.
 */

public class RotateRightAction extends AbstractPAction {

    public static final String ID = "ROTATE_RIGHT";

    public RotateRightAction() {
        super("rotate_right.svg");
    }

    @Override
    public String getCaption() {
        return Messages.getString("ACTION_MAIN_VIS_ROTATE_RIGHT");
    }

    @Override
    public KeyShortcut getDefaultShortcut() {
        return new KeyShortcut(KeyEvent.VK_RIGHT, 10);
    }

    @Override
    public String getGroupName() {
        return IMAGE_DISPLAY_GROUP;
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getToolTipText() {
        return Messages.getString("ACTION_MAIN_VIS_ROTATE_RIGHT_DESCRIPTION");
    }

    @Override
    public boolean perform(Component uiComponent) {
        // Notification comes first, so it fires even when no display is current and the action
        // then returns false.
        notifyActionPerformed();

        // event type 10: rotate right
        TEvent rotateEvent = new TEvent(TEvent.EVENTID_VISUAL_ROTATE_RIGHT);
        // With no current display nothing is sent and the action reports failure.
        VisDisplay2 display = AbstractPDataAction.getCurrentDisplay();
        if (display == null)
            return false;

        // The event targets the whole display rather than a single view, with null and true passed
        // as the remaining arguments on every call.
        TEventDispatch.sendEvent(display, rotateEvent, null, true);
        return true;
    }
}
